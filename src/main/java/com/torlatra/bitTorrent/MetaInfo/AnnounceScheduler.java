package com.torlatra.bitTorrent.MetaInfo;

/**
 * When a tracker's next announce runs: at once after a reset, after the interval the tracker asked
 * for once it answered, and after a wait that doubles from 15 seconds to 30 minutes while it fails.
 */
class AnnounceScheduler {

    private static final long FIRST_RETRY = 15 * 1000;
    private static final long LAST_RETRY = 30 * 60 * 1000;

    private long delay;
    private long retry = FIRST_RETRY;

    /**
     * Milliseconds until the next announce.
     */
    long getDelay() {
        return delay;
    }

    void reset() {
        delay = 0;
        retry = FIRST_RETRY;
    }

    /**
     * The tracker answered and asked for the given interval in seconds; without one, the longest
     * wait applies.
     */
    void onAnswer(int intervalSeconds) {
        delay = intervalSeconds > 0 ? intervalSeconds * 1000L : LAST_RETRY;
        retry = FIRST_RETRY;
    }

    void onFailure() {
        delay = retry;
        retry = Math.min(retry * 2, LAST_RETRY);
    }
}
