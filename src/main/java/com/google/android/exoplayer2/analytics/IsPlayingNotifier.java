/*
 * Captures an event time and an isPlaying flag. Each time ListenerSet invokes it, both go with the
 * listener to an AnalyticsCollector helper.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class IsPlayingNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    /**
     * A primitive boolean fixed at construction.
     */
    public final boolean isPlaying;

    public IsPlayingNotifier(AnalyticsListener.EventTime eventTime, boolean isPlaying) {
        this.eventTime = eventTime;
        this.isPlaying = isPlaying;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsCollector.access$32700(this.eventTime, this.isPlaying, (AnalyticsListener) obj);
    }
}
