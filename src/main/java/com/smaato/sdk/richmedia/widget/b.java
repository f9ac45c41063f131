/*
 * Close-click listener for the expanded dialog; on a close click it calls k0.f with the captured
 * listener and closable view, which reports the close button to onCloseClicked.
 */
package com.smaato.sdk.richmedia.widget;

public final class b implements ClosableView.OnCloseClickListener {
    public final k0 a;
    public final k0.a b;
    public final ClosableView c;

    public b(final k0 owner, final k0.a listener, final ClosableView closableView) {
        this.a = owner;
        this.b = listener;
        this.c = closableView;
    }

    @Override
    public final void onCloseClick() {
        this.a.f(this.b, this.c);
    }
}
