/*
 * Wraps an event time and an Exception so ListenerSet can deliver them. invoke hands both, plus
 * the listener, to an AnalyticsCollector helper.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class ExceptionNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    public final Exception exception;

    public ExceptionNotifier(AnalyticsListener.EventTime eventTime, Exception exception) {
        this.eventTime = eventTime;
        this.exception = exception;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        // The stored exception is passed on as an argument, not thrown here.
        AnalyticsCollector.access$32300(this.eventTime, this.exception, (AnalyticsListener) obj);
    }
}
