/*
 * Carries only an event time. When ListenerSet invokes it, it forwards that time with the listener
 * to AnalyticsCollector.access$30600.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class RenderedFirstFrameNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;

    public RenderedFirstFrameNotifier(AnalyticsListener.EventTime eventTime) {
        this.eventTime = eventTime;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        // The argument must be an AnalyticsListener or the cast throws.
        AnalyticsCollector.access$30600(this.eventTime, (AnalyticsListener) obj);
    }
}
