/*
 * Captures an event time and an int playback state. Each time ListenerSet invokes it, both go with
 * the listener to AnalyticsCollector.access$23200.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class PlaybackStateNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    /**
     * Kept as a raw int; any value the constructor receives is forwarded.
     */
    public final int playbackState;

    public PlaybackStateNotifier(AnalyticsListener.EventTime eventTime, int playbackState) {
        this.eventTime = eventTime;
        this.playbackState = playbackState;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsCollector.access$23200(this.eventTime, this.playbackState, (AnalyticsListener) obj);
    }
}
