/*
 * Holds an event time and an audio session id for delivery through ListenerSet. invoke forwards
 * both, plus the listener, to an AnalyticsCollector helper.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class AudioSessionNotifier implements ListenerSet.Event {
    /**
     * Stored as a primitive int, so no null value can reach the helper.
     */
    public final int audioSessionId;
    public final AnalyticsListener.EventTime eventTime;

    public AudioSessionNotifier(AnalyticsListener.EventTime eventTime, int audioSessionId) {
        this.eventTime = eventTime;
        this.audioSessionId = audioSessionId;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsCollector.access$25400(this.eventTime, this.audioSessionId, (AnalyticsListener) obj);
    }
}
