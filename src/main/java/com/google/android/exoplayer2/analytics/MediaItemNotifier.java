/*
 * Pairs an event time with a MediaItem and an int reason. invoke passes all three and the listener
 * to AnalyticsCollector.access$8900.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.util.ListenerSet;

public final class MediaItemNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    public final MediaItem mediaItem;
    /**
     * Stored as given; no check here limits it to a range of values.
     */
    public final int reason;

    public MediaItemNotifier(AnalyticsListener.EventTime eventTime, MediaItem mediaItem, int reason) {
        this.eventTime = eventTime;
        this.mediaItem = mediaItem;
        this.reason = reason;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsCollector.access$8900(this.eventTime, this.mediaItem, this.reason, (AnalyticsListener) obj);
    }
}
