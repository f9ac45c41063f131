/*
 * Holds the same three values as the other load notifiers: an event time, a LoadEventInfo and a
 * MediaLoadData. On each invoke they go with the listener to AnalyticsCollector.access$32900.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.util.ListenerSet;

public final class LoadCompletedNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    public final LoadEventInfo loadEventInfo;
    public final MediaLoadData mediaLoadData;

    public LoadCompletedNotifier(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        this.eventTime = eventTime;
        this.loadEventInfo = loadEventInfo;
        this.mediaLoadData = mediaLoadData;
    }

    /**
     * The values are final and read on every call, so one instance can be dispatched to many
     * listeners with identical arguments.
     */
    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsCollector.access$32900(this.eventTime, this.loadEventInfo, this.mediaLoadData, (AnalyticsListener) obj);
    }
}
