/*
 * Click listener for the end card's confirmation button. It reports true to the stored callback,
 * then removes the button from the root content frame unless the layout has an overlay.
 */
package com.velroza.uroqjkfvu228687;

import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.FrameLayout;

final class VpaidLayout$EndcardWebView$6 implements View.OnClickListener
{
    final VpaidLayout$EndcardWebView view;
    final ValueCallback callback;
    final FrameLayout root;
    final Button button;

    VpaidLayout$EndcardWebView$6(final VpaidLayout$EndcardWebView view, final ValueCallback callback, final FrameLayout root, final Button button) {
        this.view = view;
        this.callback = callback;
        this.root = root;
        this.button = button;
    }

    public final void onClick(final View view) {
        this.callback.onReceiveValue(true);
        // With an overlay, the button was added to the overlay rather than the root frame, so it
        // is left in place here.
        if (this.view.layout.overlay == null) {
            this.root.removeView((View)this.button);
        }
    }
}
