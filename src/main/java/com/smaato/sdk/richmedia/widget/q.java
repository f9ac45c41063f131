/*
 * Consumer that forwards each Whatever value it receives, together with the captured content-view
 * callback, to the captured content view's h method.
 */
package com.smaato.sdk.richmedia.widget;

import com.smaato.sdk.core.util.Whatever;
import com.smaato.sdk.core.util.fi.Consumer;

public final class q implements Consumer<Whatever> {
    public final RichMediaAdContentView a;
    public final RichMediaAdContentView.Callback b;

    public q(final RichMediaAdContentView contentView, final RichMediaAdContentView.Callback callback) {
        this.a = contentView;
        this.b = callback;
    }

    @Override
    public final void accept(final Whatever whatever) {
        this.a.h(this.b, whatever);
    }
}
