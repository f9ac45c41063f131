/*
 * Stateless consumer, shared through one static instance, that fires onCloseClick on whichever
 * close-click listener it is given.
 */
package com.smaato.sdk.richmedia.widget;

import com.smaato.sdk.core.util.fi.Consumer;

public final class f_2 implements Consumer<ClosableView.OnCloseClickListener> {
    public static final f_2 a;

    static {
        a = new f_2();
    }

    private f_2() {
    }

    @Override
    public final void accept(final ClosableView.OnCloseClickListener onCloseClickListener) {
        onCloseClickListener.onCloseClick();
    }
}
