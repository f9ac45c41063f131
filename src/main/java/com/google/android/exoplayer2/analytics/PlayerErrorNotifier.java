/*
 * Wraps an event time and an ExoPlaybackException for delivery. invoke passes both, plus the
 * listener, to AnalyticsCollector.access$18500.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.util.ListenerSet;

public final class PlayerErrorNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    public final ExoPlaybackException playbackException;

    public PlayerErrorNotifier(AnalyticsListener.EventTime eventTime, ExoPlaybackException exoPlaybackException) {
        this.eventTime = eventTime;
        // Holds the constructor's exoPlaybackException argument, which the helper receives as its
        // second argument; it is passed on, not thrown.
        this.playbackException = exoPlaybackException;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsCollector.access$18500(this.eventTime, this.playbackException, (AnalyticsListener) obj);
    }
}
