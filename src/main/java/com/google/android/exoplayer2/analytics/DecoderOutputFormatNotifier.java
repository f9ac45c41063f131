/*
 * Has the same shape as DecoderInputFormatNotifier, holding an event time, a Format and a
 * DecoderReuseEvaluation. Its invoke routes them with the listener to
 * AnalyticsCollector.access$31200 instead.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.util.ListenerSet;

public final class DecoderOutputFormatNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    public final Format format;
    public final DecoderReuseEvaluation reuseEvaluation;

    public DecoderOutputFormatNotifier(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        this.eventTime = eventTime;
        this.format = format;
        this.reuseEvaluation = decoderReuseEvaluation;
    }

    /**
     * The three captured values are final, so reusing this object across several listeners
     * delivers identical arguments to each call.
     */
    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsCollector.access$31200(this.eventTime, this.format, this.reuseEvaluation, (AnalyticsListener) obj);
    }
}
