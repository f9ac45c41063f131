// Stand-in for com.afollestad.material-dialogs (core 0.9.x): the served AAR needs the legacy
// support library and materialprogressbar, which do not link beside androidx here. Built on
// androidx's AlertDialog; holds only the members the app calls.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

public class MaterialDialog extends AlertDialog {

    protected MaterialDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Called when one of the dialog's buttons is pressed.
     */
    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public static class Builder {
        private final Context context;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private boolean cancelable = true;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder content(@StringRes int contentRes) {
            content = context.getText(contentRes);
            return this;
        }

        public Builder positiveText(@StringRes int positiveRes) {
            positiveText = context.getText(positiveRes);
            return this;
        }

        public Builder negativeText(@StringRes int negativeRes) {
            negativeText = context.getText(negativeRes);
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder onPositive(@NonNull SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(@NonNull SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public MaterialDialog build() {
            final MaterialDialog dialog = new MaterialDialog(context);
            if (content != null) dialog.setMessage(content);
            dialog.setCancelable(cancelable);
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText,
                        (d, which) -> { if (onPositive != null) onPositive.onClick(dialog, DialogAction.POSITIVE); });
            }
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText,
                        (d, which) -> { if (onNegative != null) onNegative.onClick(dialog, DialogAction.NEGATIVE); });
            }
            return dialog;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
