/*
 * Show listener for the expanded dialog; once the dialog appears it calls k0.access$6100, which
 * passes the closable view's close button to the listener's a method.
 */
package com.smaato.sdk.richmedia.widget;

import android.content.DialogInterface;

public final class d implements DialogInterface.OnShowListener {
    public final k0.a a;
    public final ClosableView b;

    public d(final k0.a listener, final ClosableView closableView) {
        this.a = listener;
        this.b = closableView;
    }

    @Override
    public final void onShow(final DialogInterface dialog) {
        k0.access$6100(this.a, this.b, dialog);
    }
}
