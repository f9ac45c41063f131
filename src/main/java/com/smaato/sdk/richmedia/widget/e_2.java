/*
 * Dialog consumer that has k0 dismiss the given dialog and clear its stored reference, through
 * k0.d.
 */
package com.smaato.sdk.richmedia.widget;

import android.app.Dialog;

import com.smaato.sdk.core.util.fi.Consumer;

public final class e_2 implements Consumer<Dialog> {
    public final k0 a;

    public e_2(final k0 owner) {
        this.a = owner;
    }

    @Override
    public final void accept(final Dialog dialog) {
        this.a.d(dialog);
    }
}
