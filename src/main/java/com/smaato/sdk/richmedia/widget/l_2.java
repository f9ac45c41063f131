/*
 * Consumer that pairs a stored string key with each resize listener and hands both to
 * ResizeManager.access$6100.
 */
package com.smaato.sdk.richmedia.widget;

import com.smaato.sdk.core.util.fi.Consumer;

public final class l_2 implements Consumer<ResizeManager.Listener> {
    public final String a;

    public l_2(final String key) {
        this.a = key;
    }

    @Override
    public final void accept(final ResizeManager.Listener listener) {
        ResizeManager.access$6100(this.a, listener);
    }
}
