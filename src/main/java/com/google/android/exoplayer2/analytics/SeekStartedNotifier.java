/*
 * Holds an event time alone. When invoked, it forwards that time and the listener to
 * AnalyticsCollector.access$32100.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class SeekStartedNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;

    public SeekStartedNotifier(AnalyticsListener.EventTime eventTime) {
        this.eventTime = eventTime;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        // The cast throws ClassCastException if the argument is not an AnalyticsListener.
        AnalyticsCollector.access$32100(this.eventTime, (AnalyticsListener) obj);
    }
}
