/*
 * Carries an event time, a position in milliseconds as a long and an int reason. On invoke, all
 * three go with the listener to AnalyticsCollector.access$29500.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class PositionDiscontinuityNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    public final long positionMs;
    public final int reason;

    public PositionDiscontinuityNotifier(AnalyticsListener.EventTime eventTime, long positionMs, int reason) {
        this.eventTime = eventTime;
        this.positionMs = positionMs;
        this.reason = reason;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        // The values are final, so each listener reached by one instance gets the same position
        // and reason.
        AnalyticsCollector.access$29500(this.eventTime, this.positionMs, this.reason, (AnalyticsListener) obj);
    }
}
