/*
 * Stateless consumer, shared as one static instance, that destroys each rich media web view passed
 * to it.
 */
package com.smaato.sdk.richmedia.widget;

import com.smaato.sdk.core.util.fi.Consumer;

public final class h0 implements Consumer<RichMediaWebView> {
    public static final h0 a;

    static {
        a = new h0();
    }

    private h0() {
    }

    @Override
    public final void accept(final RichMediaWebView richMediaWebView) {
        richMediaWebView.destroy();
    }
}
