/*
 * Holds an event time and a float volume. On each invoke, both go with the listener to
 * AnalyticsCollector.access$30400.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class VolumeNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    /**
     * No range is enforced; any float, including NaN, is forwarded.
     */
    public final float volume;

    public VolumeNotifier(AnalyticsListener.EventTime eventTime, float volume) {
        this.eventTime = eventTime;
        this.volume = volume;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsCollector.access$30400(this.eventTime, this.volume, (AnalyticsListener) obj);
    }
}
