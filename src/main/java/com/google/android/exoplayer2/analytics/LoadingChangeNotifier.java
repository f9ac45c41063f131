/*
 * Captures an event time and an isLoading flag. When invoked through ListenerSet, it forwards both
 * with the listener to an AnalyticsCollector helper.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class LoadingChangeNotifier implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    public final boolean isLoading;

    public LoadingChangeNotifier(AnalyticsListener.EventTime eventTime, boolean isLoading) {
        this.eventTime = eventTime;
        this.isLoading = isLoading;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        // The cast throws ClassCastException if the argument is not an AnalyticsListener.
        AnalyticsCollector.access$23800(this.eventTime, this.isLoading, (AnalyticsListener) obj);
    }
}
