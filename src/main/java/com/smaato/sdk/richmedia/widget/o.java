/*
 * Consumer of a string that completes content loading: each string it receives is passed, with the
 * captured content view, web view and callback, to RichMediaAdContentView.d.
 */
package com.smaato.sdk.richmedia.widget;

import com.smaato.sdk.core.util.fi.Consumer;

public final class o implements Consumer<String> {
    public final RichMediaAdContentView a;

    public final RichMediaWebView b;

    public final RichMediaAdContentView.Callback c;

    public o(final RichMediaAdContentView contentView, final RichMediaWebView webView, final RichMediaAdContentView.Callback callback) {
        this.a = contentView;
        this.b = webView;
        this.c = callback;
    }

    @Override
    public final void accept(final String html) {
        this.a.d(this.b, this.c, html);
    }
}
