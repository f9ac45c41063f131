/*
 * Holds only an event time. invoke passes it, with the listener, to
 * AnalyticsCollector.access$31900.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class ShuffleModeNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;

    public ShuffleModeNotifier(AnalyticsListener.EventTime eventTime) {
        this.eventTime = eventTime;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        // Only the event time and the listener reach the helper.
        AnalyticsCollector.access$31900(this.eventTime, (AnalyticsListener) obj);
    }
}
