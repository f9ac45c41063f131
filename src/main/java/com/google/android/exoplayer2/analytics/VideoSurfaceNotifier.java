/*
 * Captures an event time and an Android Surface. When invoked, it passes both, with the listener,
 * to AnalyticsCollector.access$23300.
 */
package com.google.android.exoplayer2.analytics;

import android.view.Surface;

import com.google.android.exoplayer2.util.ListenerSet;

public final class VideoSurfaceNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    /**
     * Only a reference is kept; this class never releases or otherwise uses the Surface.
     */
    public final Surface surface;

    public VideoSurfaceNotifier(AnalyticsListener.EventTime eventTime, Surface surface) {
        this.eventTime = eventTime;
        this.surface = surface;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsCollector.access$23300(this.eventTime, this.surface, (AnalyticsListener) obj);
    }
}
