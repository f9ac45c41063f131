/*
 * Consumer that passes each resize listener it receives to the captured resize manager's g method,
 * returning nothing.
 */
package com.smaato.sdk.richmedia.widget;

import com.smaato.sdk.core.util.fi.Consumer;

public final class j_2 implements Consumer<ResizeManager.Listener> {
    public final ResizeManager a;

    public j_2(final ResizeManager resizeManager) {
        this.a = resizeManager;
    }

    @Override
    public final void accept(final ResizeManager.Listener listener) {
        this.a.g(listener);
    }
}
