/*
 * Captures an event time, the playWhenReady flag and an int playback state. It delivers them with
 * the listener to AnalyticsCollector.access$20000.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class PlayWhenReadyNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    public final boolean playWhenReady;
    public final int playbackState;

    public PlayWhenReadyNotifier(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
        this.eventTime = eventTime;
        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;
    }

    /**
     * PlaybackStateChangeNotifier stores the same three fields but calls a different helper, so
     * the two are not interchangeable even with equal values.
     */
    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsCollector.access$20000(this.eventTime, this.playWhenReady, this.playbackState, (AnalyticsListener) obj);
    }
}
