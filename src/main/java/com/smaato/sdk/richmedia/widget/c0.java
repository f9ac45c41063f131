/*
 * Stateless callback consumer shared through one static instance; each callback it receives is
 * handed to RichMediaWebView$c.access$12500.
 */
package com.smaato.sdk.richmedia.widget;

import com.smaato.sdk.core.util.fi.Consumer;

public final class c0 implements Consumer<RichMediaWebView.Callback> {
    public static final c0 a;

    static {
        a = new c0();
    }

    private c0() {
    }

    @Override
    public final void accept(final RichMediaWebView.Callback object) {
        RichMediaWebView$c.access$12500(object);
    }
}
