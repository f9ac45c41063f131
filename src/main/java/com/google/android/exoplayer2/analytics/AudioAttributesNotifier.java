/*
 * Carries an event time and audio attributes as a ListenerSet event. When invoked with a listener,
 * it passes both values and that listener to a static helper in AnalyticsCollector.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.util.ListenerSet;

public final class AudioAttributesNotifier implements ListenerSet.Event {
    public final AudioAttributes audioAttributes;
    public final AnalyticsListener.EventTime eventTime;

    public AudioAttributesNotifier(AnalyticsListener.EventTime eventTime, AudioAttributes audioAttributes) {
        this.eventTime = eventTime;
        this.audioAttributes = audioAttributes;
    }

    /**
     * The argument is cast to AnalyticsListener, so passing any other object throws
     * ClassCastException.
     */
    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsCollector.access$30500(this.eventTime, this.audioAttributes, (AnalyticsListener) obj);
    }
}
