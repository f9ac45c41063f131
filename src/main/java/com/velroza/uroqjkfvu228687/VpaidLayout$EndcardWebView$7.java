/*
 * Click listener for the end card's close icon. It asks the end card to post its close task on the
 * layout's handler.
 */
package com.velroza.uroqjkfvu228687;

import android.view.View;

final class VpaidLayout$EndcardWebView$7 implements View.OnClickListener
{
    final VpaidLayout$EndcardWebView view;

    VpaidLayout$EndcardWebView$7(final VpaidLayout$EndcardWebView view) {
        this.view = view;
    }

    public final void onClick(final View view) {
        VpaidLayout$EndcardWebView.access$7200(this.view);
    }
}
