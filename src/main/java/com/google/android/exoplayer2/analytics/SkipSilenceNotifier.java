/*
 * Holds only an event time. invoke forwards it, with the listener, to
 * AnalyticsCollector.access$30300.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class SkipSilenceNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;

    public SkipSilenceNotifier(AnalyticsListener.EventTime eventTime) {
        this.eventTime = eventTime;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        // The argument must be an AnalyticsListener or the cast throws.
        AnalyticsCollector.access$30300(this.eventTime, (AnalyticsListener) obj);
    }
}
