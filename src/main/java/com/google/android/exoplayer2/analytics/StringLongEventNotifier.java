/*
 * Captures an event time, a String and a long. Whenever ListenerSet invokes it, they go with the
 * listener to AnalyticsCollector.access$27000.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class StringLongEventNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    /**
     * Forwarded without a null check, as is the long value below.
     */
    public final String str;
    public final long value;

    public StringLongEventNotifier(AnalyticsListener.EventTime eventTime, String str, long value) {
        this.eventTime = eventTime;
        this.str = str;
        this.value = value;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsCollector.access$27000(this.eventTime, this.str, this.value, (AnalyticsListener) obj);
    }
}
