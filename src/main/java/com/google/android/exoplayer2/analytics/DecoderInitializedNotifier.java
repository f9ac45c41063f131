/*
 * Records an event time, a decoder name and an initialization duration. When ListenerSet invokes
 * it, all three go with the listener to an AnalyticsCollector helper.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class DecoderInitializedNotifier implements ListenerSet.Event {
    public final String decoderName;
    public final AnalyticsListener.EventTime eventTime;
    /**
     * Passed through unchanged as a long; nothing here checks its range or sign.
     */
    public final long initializationDurationMs;

    public DecoderInitializedNotifier(AnalyticsListener.EventTime eventTime, String decoderName, long initializationDurationMs) {
        this.eventTime = eventTime;
        this.decoderName = decoderName;
        this.initializationDurationMs = initializationDurationMs;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsCollector.access$30800(this.eventTime, this.decoderName, this.initializationDurationMs, (AnalyticsListener) obj);
    }
}
