/*
 * Touch listener that passes each touch, with its view and the captured gesture detector, to
 * RichMediaWebView.access$6100 and returns that result as the consumed flag.
 */
package com.smaato.sdk.richmedia.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class f0 implements View.OnTouchListener {
    public final GestureDetector a;

    public f0(final GestureDetector gestureDetector) {
        this.a = gestureDetector;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        return RichMediaWebView.access$6100(this.a, v, event);
    }
}
