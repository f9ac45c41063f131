/*
 * Consumer that replays one named callback onto a web view bridge: for each callback supplied, it
 * calls the bridge's b method with the stored name and that callback.
 */
package com.smaato.sdk.richmedia.widget;

import com.smaato.sdk.core.util.fi.Consumer;

public final class a0 implements Consumer<RichMediaWebView.Callback> {
    public final RichMediaWebView$b a;

    public final String b;

    public a0(final RichMediaWebView$b bridge, final String callbackName) {
        this.a = bridge;
        this.b = callbackName;
    }

    @Override
    public final void accept(final RichMediaWebView.Callback callback) {
        this.a.b(this.b, callback);
    }
}
