/*
 * Runnable that calls the captured resize manager's l method when it runs.
 */
package com.smaato.sdk.richmedia.widget;

public final class k_2 implements Runnable {
    public final ResizeManager a;

    public k_2(final ResizeManager resizeManager) {
        this.a = resizeManager;
    }

    @Override
    public final void run() {
        this.a.l();
    }
}
