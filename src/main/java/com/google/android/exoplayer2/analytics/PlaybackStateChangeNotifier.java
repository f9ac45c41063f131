/*
 * Holds an event time, a playWhenReady flag and an int playback state. When invoked, it forwards
 * them, followed by the listener, to AnalyticsCollector.access$14100.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class PlaybackStateChangeNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    public final boolean playWhenReady;
    public final int playbackState;

    public PlaybackStateChangeNotifier(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
        this.eventTime = eventTime;
        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;
    }

    /**
     * The boolean comes before the int in the helper call, and both are primitives, so no null
     * case arises.
     */
    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsCollector.access$14100(this.eventTime, this.playWhenReady, this.playbackState, (AnalyticsListener) obj);
    }
}
