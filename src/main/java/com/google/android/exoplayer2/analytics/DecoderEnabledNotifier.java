/*
 * Has the same fields as DecoderDisabledNotifier but routes to AnalyticsCollector.access$31100.
 * Each invoke passes the event time, the counters reference and the listener.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.util.ListenerSet;

public final class DecoderEnabledNotifier implements ListenerSet.Event {
    public final DecoderCounters decoderCounters;
    public final AnalyticsListener.EventTime eventTime;

    public DecoderEnabledNotifier(AnalyticsListener.EventTime eventTime, DecoderCounters decoderCounters) {
        this.eventTime = eventTime;
        this.decoderCounters = decoderCounters;
    }

    /**
     * If the argument is not an AnalyticsListener, the cast throws ClassCastException before the
     * helper runs.
     */
    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsCollector.access$31100(this.eventTime, this.decoderCounters, (AnalyticsListener) obj);
    }
}
