/*
 * Consumer of resize parameters that forwards each ResizeParams, together with the captured web
 * view, to the captured content view's j method.
 */
package com.smaato.sdk.richmedia.widget;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.richmedia.mraid.presenter.ResizeParams;

public final class p implements Consumer<ResizeParams> {
    public final RichMediaAdContentView a;

    public final RichMediaWebView b;

    public p(final RichMediaAdContentView contentView, final RichMediaWebView webView) {
        this.a = contentView;
        this.b = webView;
    }

    @Override
    public final void accept(final ResizeParams resizeParams) {
        this.a.j(this.b, resizeParams);
    }
}
