/*
 * Runnable that invokes the captured resize manager's c method when run.
 */
package com.smaato.sdk.richmedia.widget;

public final class m_2 implements Runnable {
    public final ResizeManager a;

    public m_2(final ResizeManager resizeManager) {
        this.a = resizeManager;
    }

    @Override
    public final void run() {
        this.a.c();
    }
}
