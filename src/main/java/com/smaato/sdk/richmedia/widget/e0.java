/*
 * Stateless callback consumer exposed as one static instance; each callback it receives goes to
 * RichMediaWebView$c.access$8900.
 */
package com.smaato.sdk.richmedia.widget;

import com.smaato.sdk.core.util.fi.Consumer;

public final class e0 implements Consumer<RichMediaWebView.Callback> {
    public static final e0 a;

    static {
        a = new e0();
    }

    private e0() {
    }

    @Override
    public final void accept(final RichMediaWebView.Callback object) {
        RichMediaWebView$c.access$8900(object);
    }
}
