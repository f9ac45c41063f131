/*
 * Bridges a change notifier to the orientation watcher: each value the notifier emits is passed
 * unchanged to the watcher's b method.
 */
package com.smaato.sdk.richmedia.framework;

import com.smaato.sdk.core.util.Whatever;
import com.smaato.sdk.core.util.notifier.ChangeNotifier;

public final class a implements ChangeNotifier.Listener<Whatever> {
    public final OrientationChangeWatcher a;

    public a(final OrientationChangeWatcher watcher) {
        this.a = watcher;
    }

    @Override
    public final void onNextValue(final Whatever value) {
        this.a.b(value);
    }
}
