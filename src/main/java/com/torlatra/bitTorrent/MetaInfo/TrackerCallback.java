package com.torlatra.bitTorrent.MetaInfo;

/**
 * Hears of each announce a Tracker finished, answered or failed.
 */
public interface TrackerCallback {

    /**
     * @param includeScrape true when the tracker answered, so its seed and peer counts are new
     */
    void onTrackerChanged(Tracker tracker, boolean includeScrape);
}
