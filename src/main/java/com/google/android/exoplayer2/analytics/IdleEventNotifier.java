/*
 * Carries only an event time. On invoke it passes that time and the listener to
 * AnalyticsCollector.access$23700.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class IdleEventNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;

    public IdleEventNotifier(AnalyticsListener.EventTime eventTime) {
        this.eventTime = eventTime;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        // The cast requires the argument to be an AnalyticsListener.
        AnalyticsCollector.access$23700(this.eventTime, (AnalyticsListener) obj);
    }
}
