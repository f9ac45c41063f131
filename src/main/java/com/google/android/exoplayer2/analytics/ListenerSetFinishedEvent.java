/*
 * A stateless iteration-finished callback. invoke casts the listener to AnalyticsListener and the
 * MutableFlags to AnalyticsListener.Events, then passes both to AnalyticsCollector.access$29700.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.util.MutableFlags;

public final class ListenerSetFinishedEvent implements ListenerSet.IterationFinishedEvent {
    /**
     * Because it holds no state, one shared instance serves every call, and the private
     * constructor blocks other instances.
     */
    public static final ListenerSetFinishedEvent INSTANCE = new ListenerSetFinishedEvent();

    private ListenerSetFinishedEvent() {
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.IterationFinishedEvent
    public final void invoke(Object obj, MutableFlags mutableFlags) {
        AnalyticsCollector.access$29700((AnalyticsListener) obj, (AnalyticsListener.Events) mutableFlags);
    }
}
