/*
 * Close-click listener that calls the resize manager's e method whenever the close control is
 * tapped.
 */
package com.smaato.sdk.richmedia.widget;

public final class i_2 implements ClosableView.OnCloseClickListener {
    public final ResizeManager a;

    public i_2(final ResizeManager resizeManager) {
        this.a = resizeManager;
    }

    @Override
    public final void onCloseClick() {
        this.a.e();
    }
}
