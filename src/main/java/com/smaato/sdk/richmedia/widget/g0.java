/*
 * Stateless consumer, shared as one static instance, that reports an error to each web view
 * callback it receives.
 */
package com.smaato.sdk.richmedia.widget;

import com.smaato.sdk.core.util.fi.Consumer;

public final class g0 implements Consumer<RichMediaWebView.Callback> {
    public static final g0 a;

    static {
        a = new g0();
    }

    private g0() {
    }

    @Override
    public final void accept(final RichMediaWebView.Callback callback) {
        callback.onError();
    }
}
