/*
 * Implements fp.a by dismissing the held bg instance whenever a close click arrives.
 */
package com.my.target;

public final class a0 implements fp.a {

    public final bg a;

    public a0(bg a) {
        this.a = a;
    }

    @Override
    public final void onCloseClick() {
        a.dismiss();
    }
}
