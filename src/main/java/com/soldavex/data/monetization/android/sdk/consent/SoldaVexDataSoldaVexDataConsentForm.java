/*
 * Implements the consent form as an AlertDialog that is built at most once per form: loadForm
 * creates it and marks it LOADED, and showForm displays it only in that state. The message
 * combines the app label with a privacy-policy link, which becomes clickable when the dialog
 * opens. Accept and Later write ALLOWED or FORBIDDEN into the shared consent manager and report to
 * the listener, and Later also stores the builder's repeat delay. The optional Pay button writes
 * nothing and reports the current status with the pay flag set.
 */
package com.soldavex.data.monetization.android.sdk.consent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.soldavex.data.monetization.android.sdk.R;
import com.soldavex.data.monetization.android.sdk.util.AppLogger;
import com.soldavex.data.monetization.android.sdk.consent.model.ConsentStatus;

class SoldaVexDataSoldaVexDataConsentForm extends SoldaVexDataConsentForm {

    private boolean payOption;
    static long DAY_MILLISECONDS = 1000L * 60 * 60 * 24;//24h
    static long HOUR_MILLISECONDS = 1000L * 60 * 60;//1h

    private enum LoadState {
        NOT_READY, LOADING, LOADED
    }

    /**
     * State only moves NOT_READY to LOADING to LOADED and never goes back, so the dialog is
     * created at most once per form instance.
     */
    private LoadState loadState = LoadState.NOT_READY;
    private Dialog dialog;
    /**
     * Delay in milliseconds that is saved when Later is pressed; it is 0 when the builder never
     * accepted a value.
     */
    private long repeatTime;

    private SoldaVexDataSoldaVexDataConsentForm(CustomConsentBuilder builder) {
        super(builder);
        payOption = builder.payOption;
        repeatTime = builder.repeatTime;
    }

    private static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // Uses the package manager's label (non-localized label, else package name) when the app has no label string resource.
        return stringId == 0 ? context.getPackageManager().getApplicationLabel(applicationInfo).toString() : context.getString(stringId);
    }

    static SoldaVexDataConsentForm.Builder getBuilder(Context context) {
        return new CustomConsentBuilder(context);
    }

    private Dialog createDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.app_privacy_statement);

        // The app name is inserted inside bold tags. Html.fromHtml turns the anchor into a link
        // span, and that span only responds to taps after onShow sets LinkMovementMethod.
        String privacyText = "Accept <b>" + getApplicationName(context) + "</b>  Terms of how your data may be collected, used and disclosed by application. <a href='"
                + SoldaVexDataConsentManager.PRIVACY_POLICY_URL + "'>Learn more.</a>";
        // The flags overload of fromHtml exists only from API level N; older devices use the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            alertDialog.setMessage(Html.fromHtml(privacyText, android.text.Html.FROM_HTML_MODE_LEGACY));
        } else {
            alertDialog.setMessage(Html.fromHtml(privacyText));
        }

        alertDialog.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only Later records a repeat delay; Accept and Pay do not touch this storage.
                SoldaVexConsentManagerStorage.saveDateTimeForRepeating(context, repeatTime);
                ConsentStatus consentStatus = ConsentStatus.FORBIDDEN;
                // setConsentStatus broadcasts only on a change, so pressing Later while the status
                // is already FORBIDDEN still reaches this form's listener but not the manager's
                // listeners.
                сonsentInformationManager.setConsentStatus(consentStatus);
                if (soldaVexConsentFormListener != null) {
                    soldaVexConsentFormListener.onConsentFormClosed(consentStatus, false);
                }
                // cancel dismisses the dialog, but the Dialog object is kept, so a later showForm
                // call can display it again.
                dialogInterface.cancel();
            }
        });

        alertDialog.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ConsentStatus consentStatus = ConsentStatus.ALLOWED;
                сonsentInformationManager.setConsentStatus(consentStatus);
                if (soldaVexConsentFormListener != null) {
                    soldaVexConsentFormListener.onConsentFormClosed(consentStatus, false);
                }
                dialogInterface.cancel();
            }
        });

        // The neutral button exists only after withPayOption. Pressing it leaves the stored status
        // unchanged and passes the current status with the pay flag true.
        if (payOption) {
            alertDialog.setNeutralButton(R.string.pay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (soldaVexConsentFormListener != null) {
                        soldaVexConsentFormListener.onConsentFormClosed(сonsentInformationManager.getConsentStatus(), true);
                    }
                    dialogInterface.cancel();
                }
            });
        }
        Dialog dialog = alertDialog.create();

        // The listener runs after the dialog's views exist, which is why the message view and
        // buttons are looked up here rather than in createDialog. onConsentFormOpened fires even
        // when the instanceof check fails.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (dialogInterface instanceof AlertDialog) {
                    AlertDialog d = (AlertDialog) dialogInterface;
                    TextView textView = (TextView) d.findViewById(android.R.id.message);
                    if (textView != null) {
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                    if (d.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                        d.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    }
                    if (d.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
                        d.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    }
                    if (d.getButton(AlertDialog.BUTTON_NEUTRAL) != null) {
                        d.getButton(AlertDialog.BUTTON_NEUTRAL).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    }
                }
                if (soldaVexConsentFormListener != null) {
                    soldaVexConsentFormListener.onConsentFormOpened();
                }
            }
        });

        // With back-press and outside-touch cancelling both disabled, the buttons are the only way
        // to close the dialog, and each one reports to the listener.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    protected void loadForm() {
        if (loadState == LoadState.LOADING) {
            AppLogger.log("DATASDK", "onConsentFormError: Cannot simultaneously load multiple consent forms.");
            if (soldaVexConsentFormListener != null) {
                soldaVexConsentFormListener.onConsentFormError(context.getString(R.string.cannot_load_multiple_consent_forms));
            }
        } else if (loadState == LoadState.LOADED) {
            if (soldaVexConsentFormListener != null) {
                soldaVexConsentFormListener.onConsentFormLoaded();
            }
        } else {
            loadState = LoadState.LOADING;
            dialog = createDialog();
            loadState = LoadState.LOADED;
            if (soldaVexConsentFormListener != null) {
                soldaVexConsentFormListener.onConsentFormLoaded();
            }
        }
    }

    @Override
    protected void showForm() {
        // Calling show before a successful load reports the not-ready error instead of creating
        // the dialog on demand.
        if (loadState != LoadState.LOADED) {
            AppLogger.log("DATASDK", "onConsentFormError: Consent form is not ready to be displayed.");
            if (soldaVexConsentFormListener != null) {
                soldaVexConsentFormListener.onConsentFormError(context.getString(R.string.consent_form_is_not_ready_to_be_displayed));
            }
        } else if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            // isShowing is checked again after show, so a show that did not take effect is
            // reported rather than passing silently.
            if (!dialog.isShowing()) {
                AppLogger.log("DATASDK", "onConsentFormError: Consent form is not ready to be displayed.");
                if (soldaVexConsentFormListener != null) {
                    soldaVexConsentFormListener.onConsentFormError(context.getString(R.string.consent_form_could_not_be_displayed));
                }
            }
        } else {
            // Reached when the dialog is null or already visible, so a second show call reports an
            // error instead of showing the dialog again.
            AppLogger.log("DATASDK", "onConsentFormError: Consent form is not ready to be displayed.");
            if (soldaVexConsentFormListener != null) {
                soldaVexConsentFormListener.onConsentFormError(context.getString(R.string.consent_form_could_not_be_displayed));
            }
        }
    }

    /**
     * payOption defaults to false, and every setter returns this so calls can be chained.
     */
    static class CustomConsentBuilder extends SoldaVexDataConsentForm.Builder {
        private boolean payOption = false;

        private CustomConsentBuilder(Context context) {
            super(context);
        }

        @Override
        public SoldaVexDataConsentForm.Builder withListener(SoldaVexConsentFormListener soldaVexConsentFormListener) {
            this.soldaVexConsentFormListener = soldaVexConsentFormListener;
            return this;
        }

        @Override
        public SoldaVexDataConsentForm.Builder withPayOption() {
            this.payOption = true;
            return this;
        }

        @Override
        public SoldaVexDataConsentForm.Builder withLaterRepeatingByDay(int days) {
            // Values out of range are ignored and the earlier repeatTime is kept. Example: 3 days
            // gives 3 × 86,400,000 = 259,200,000 ms, while 0 or 400 leaves the value unchanged.
            if (days > 0 && days < 365) {
                repeatTime = days * DAY_MILLISECONDS;
            }
            return this;
        }

        @Override
        public SoldaVexDataConsentForm.Builder withLaterRepeatingByHours(int hours) {
            // The int hours is widened to long by the long constant, so 9,999 hours gives
            // 35,996,400,000 ms without overflow; 12 hours gives 43,200,000 ms.
            if (hours > 0 && hours < 10000) {
                repeatTime = hours * HOUR_MILLISECONDS;
            }
            return this;
        }

        @Override
        public SoldaVexDataConsentForm.Builder withLaterRepeatingByMilliseconds(long milliseconds) {
            // The upper bound excludes only Long.MAX_VALUE itself. Whichever of the three repeat
            // setters last accepted a value decides repeatTime.
            if (milliseconds > 0 && milliseconds < Long.MAX_VALUE) {
                repeatTime = milliseconds;
            }
            return this;
        }

        @Override
        public SoldaVexDataConsentForm build() {
            // Passes this builder to the private constructor, which reads payOption and repeatTime
            // from it.
            return new SoldaVexDataSoldaVexDataConsentForm(this);
        }
    }
}
