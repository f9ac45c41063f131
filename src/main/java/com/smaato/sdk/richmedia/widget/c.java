/*
 * Key listener for the expanded dialog that hands each key event, with the captured listener and
 * closable view, to k0.i, which treats a released back key as a close click and returns false.
 */
package com.smaato.sdk.richmedia.widget;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class c implements DialogInterface.OnKeyListener {
    public final k0 a;
    public final k0.a b;
    public final ClosableView c;

    public c(final k0 owner, final k0.a listener, final ClosableView closableView) {
        this.a = owner;
        this.b = listener;
        this.c = closableView;
    }

    @Override
    public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        return this.a.i(this.b, this.c, dialog, keyCode, event);
    }
}
