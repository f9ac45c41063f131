/*
 * Stateless callback consumer shared through one static instance; each callback it receives is
 * passed to RichMediaWebView$c.access$14100.
 */
package com.smaato.sdk.richmedia.widget;

import com.smaato.sdk.core.util.fi.Consumer;

public final class b0 implements Consumer<RichMediaWebView.Callback> {
    public static final b0 a;

    static {
        a = new b0();
    }

    private b0() {
    }

    @Override
    public final void accept(final RichMediaWebView.Callback object) {
        RichMediaWebView$c.access$14100(object);
    }
}
