/*
 * Shows a view in a dialog wrapped by a ClosableView and reports what happens to an a listener. b
 * detaches the view, opens the dialog on the current activity and wires close, show and key
 * listeners that all funnel back into the listener; a dismisses the stored dialog and forgets it.
 */
package com.smaato.sdk.richmedia.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.smaato.sdk.core.lifecycle.ActivityProvider;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.ViewUtils;
import com.smaato.sdk.richmedia.R;

final class k0 {
    /**
     * Dialog opened by the latest successful b call; null before that, when b found no activity,
     * and after a dismisses it.
     */
    private Dialog a;

    final void b(final View view, final a listener) {
        final Activity currentActivity = ActivityProvider.get().getCurrentActivity();
        // Without a current activity there is nothing to host the dialog, so the listener hears
        // onFailedToExpand and no dialog is created.
        if (currentActivity == null) {
            listener.onFailedToExpand();
            return;
        }
        final ClosableView closableView = new ClosableView(currentActivity);
        closableView.setOnCloseClickListener(new b(this, listener, closableView));
        // Android lets a view have only one parent, so it must leave its old container before
        // being added to the ClosableView.
        ViewUtils.removeFromParent(view);
        closableView.addContent(view);
        (this.a = new Dialog(currentActivity, R.style.smaato_sdk_richmedia_expandable_dialog)).setContentView(closableView);
        // Touches outside the content do not cancel the dialog.
        this.a.setCanceledOnTouchOutside(false);
        this.a.setOnShowListener(new d(listener, closableView));
        this.a.setOnKeyListener(new c(this, listener, closableView));
        this.a.show();
    }

    /**
     * Dismisses the stored dialog and clears the field; when no dialog is stored nothing happens,
     * so repeated calls are harmless.
     */
    final void a() {
        Objects.onNotNull(this.a, new e_2(this));
    }

    private void c(final Dialog dialog) {
        dialog.dismiss();
        this.a = null;
    }

    private void e(final a expandCallback, final ClosableView closableView) {
        j(expandCallback, closableView);
    }

    static void access$6100(final a expandCallback, final ClosableView closableView, final DialogInterface dialogInterface) {
        expandCallback.a(closableView.getCloseButton());
    }

    private boolean h(final a expandCallback, final ClosableView closableView, final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
        // back key released
        if (keyCode == 4 && keyEvent.getAction() == 1) {
            j(expandCallback, closableView);
        }
        return false;
    }

    /**
     * Close clicks and back-key releases both end here, handing the listener the ClosableView's
     * close button.
     */
    private static void j(final a expandCallback, final ClosableView closableView) {
        expandCallback.onCloseClicked(closableView.getCloseButton());
    }

    public void d(final Dialog dialog) {
        this.c(dialog);
    }

    public void f(final a expandCallback, final ClosableView closableView) {
        this.e(expandCallback, closableView);
    }

    public boolean i(final a expandCallback, final ClosableView closableView, final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
        return this.h(expandCallback, closableView, dialogInterface, keyCode, keyEvent);
    }

    /**
     * Listener of expansion outcomes: onFailedToExpand when no activity exists, onCloseClicked on
     * close or back, and a with the close button once the dialog shows.
     */
    interface a {
        void onFailedToExpand();

        void onCloseClicked(final ImageButton imageButton);

        void a(final ImageButton imageButton);
    }
}
