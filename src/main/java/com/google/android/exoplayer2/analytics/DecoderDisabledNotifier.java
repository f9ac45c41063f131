/*
 * Packages an event time with decoder counters as a ListenerSet event. For each invoked listener,
 * it forwards them to AnalyticsCollector.access$31000.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.util.ListenerSet;

public final class DecoderDisabledNotifier implements ListenerSet.Event {
    public final DecoderCounters decoderCounters;
    public final AnalyticsListener.EventTime eventTime;

    public DecoderDisabledNotifier(AnalyticsListener.EventTime eventTime, DecoderCounters decoderCounters) {
        this.eventTime = eventTime;
        this.decoderCounters = decoderCounters;
    }

    /**
     * Both fields are final, so every listener this event reaches gets the same eventTime and
     * counters reference.
     */
    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsCollector.access$31000(this.eventTime, this.decoderCounters, (AnalyticsListener) obj);
    }
}
