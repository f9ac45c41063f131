/*
 * Runnable that destroys the captured rich media web view when it is run.
 */
package com.smaato.sdk.richmedia.widget;

public final class j0 implements Runnable {
    public final RichMediaWebView a;

    public j0(final RichMediaWebView webView) {
        this.a = webView;
    }

    @Override
    public final void run() {
        this.a.destroy();
    }
}
