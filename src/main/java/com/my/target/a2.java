/*
 * ia.a callback that stores a weak reference, the image data and another ia.a callback, and on
 * onLoad hands all three plus the success flag to the static ia.c method.
 */
package com.my.target;

import com.my.target.common.models.ImageData;

import java.lang.ref.WeakReference;

public final class a2 implements ia.a {

    public final WeakReference a;
    public final ImageData b;
    public final ia.a c;

    public a2(WeakReference a, ImageData b, ia.a c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final void onLoad(boolean success) {
        ia.c(a, b, c, success);
    }
}
