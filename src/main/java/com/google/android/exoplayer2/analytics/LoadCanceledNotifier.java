/*
 * Holds an event time, a LoadEventInfo and a MediaLoadData for one load event. When ListenerSet
 * invokes it, they go with the listener to AnalyticsCollector.access$6100.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.util.ListenerSet;

public final class LoadCanceledNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    public final LoadEventInfo loadEventInfo;
    public final MediaLoadData mediaLoadData;

    public LoadCanceledNotifier(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        this.eventTime = eventTime;
        this.loadEventInfo = loadEventInfo;
        this.mediaLoadData = mediaLoadData;
    }

    /**
     * The three load notifiers share these fields and differ only in which AnalyticsCollector
     * helper they call.
     */
    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsCollector.access$6100(this.eventTime, this.loadEventInfo, this.mediaLoadData, (AnalyticsListener) obj);
    }
}
