/*
 * Captures an event time and an int repeat mode. On each invoke, both go with the listener to
 * AnalyticsCollector.access$23400.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class RepeatModeNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    /**
     * Any int is accepted; nothing here checks it.
     */
    public final int repeatMode;

    public RepeatModeNotifier(AnalyticsListener.EventTime eventTime, int repeatMode) {
        this.eventTime = eventTime;
        this.repeatMode = repeatMode;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsCollector.access$23400(this.eventTime, this.repeatMode, (AnalyticsListener) obj);
    }
}
