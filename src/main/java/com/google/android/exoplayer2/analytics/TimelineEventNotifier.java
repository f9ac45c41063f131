/*
 * Holds only an event time. On invoke it forwards that time with the listener to
 * AnalyticsCollector.access$32400.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class TimelineEventNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;

    public TimelineEventNotifier(AnalyticsListener.EventTime eventTime) {
        this.eventTime = eventTime;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        // The cast throws ClassCastException if the argument is not an AnalyticsListener.
        AnalyticsCollector.access$32400(this.eventTime, (AnalyticsListener) obj);
    }
}
