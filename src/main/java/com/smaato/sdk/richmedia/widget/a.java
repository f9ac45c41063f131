/*
 * Click listener that forwards each click, with the clicked view, to the closable view's b method.
 */
package com.smaato.sdk.richmedia.widget;

import android.view.View;

public final class a implements View.OnClickListener {
    public final ClosableView a;

    public a(final ClosableView closableView) {
        this.a = closableView;
    }

    @Override
    public final void onClick(final View v) {
        this.a.b(v);
    }
}
