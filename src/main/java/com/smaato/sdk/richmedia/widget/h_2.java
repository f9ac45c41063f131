/*
 * Stateless consumer, shared as one static instance, that tells each web view callback it receives
 * that the web view has loaded.
 */
package com.smaato.sdk.richmedia.widget;

import com.smaato.sdk.core.util.fi.Consumer;

public final class h_2 implements Consumer<RichMediaWebView.Callback> {
    public static final h_2 a;

    static {
        a = new h_2();
    }

    private h_2() {
    }

    @Override
    public final void accept(final RichMediaWebView.Callback callback) {
        callback.onWebViewLoaded();
    }
}
