/*
 * Bundles an event time, a Format and a DecoderReuseEvaluation for one listener event. invoke
 * passes them in that order, followed by the listener, to AnalyticsCollector.access$29600.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.util.ListenerSet;

public final class DecoderInputFormatNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    public final Format format;
    /**
     * Holds the constructor's decoderReuseEvaluation argument, which is forwarded as given without
     * a null check.
     */
    public final DecoderReuseEvaluation reuseEvaluation;

    public DecoderInputFormatNotifier(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        this.eventTime = eventTime;
        this.format = format;
        this.reuseEvaluation = decoderReuseEvaluation;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsCollector.access$29600(this.eventTime, this.format, this.reuseEvaluation, (AnalyticsListener) obj);
    }
}
