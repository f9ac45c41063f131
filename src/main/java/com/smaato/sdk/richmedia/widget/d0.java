/*
 * Stateless callback consumer held as one static instance; every callback it receives is passed on
 * to RichMediaWebView$c.access$6100.
 */
package com.smaato.sdk.richmedia.widget;

import com.smaato.sdk.core.util.fi.Consumer;

public final class d0 implements Consumer<RichMediaWebView.Callback> {
    public static final d0 a;

    static {
        a = new d0();
    }

    private d0() {
    }

    @Override
    public final void accept(final RichMediaWebView.Callback object) {
        RichMediaWebView$c.access$6100(object);
    }
}
