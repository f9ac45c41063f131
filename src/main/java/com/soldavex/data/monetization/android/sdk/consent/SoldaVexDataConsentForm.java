/*
 * Provides the public consent-form API: a builder collects the context, listener and repeat delay,
 * and the form built from it checks for a missing context or a finishing Activity before passing
 * load and show on to the subclass's loadForm and showForm. Building a form also fetches the
 * shared consent manager singleton, so every form writes to the same stored status. Call load
 * before show, because the concrete form only displays a dialog it has already loaded.
 */
package com.soldavex.data.monetization.android.sdk.consent;

import android.app.Activity;
import android.content.Context;

import com.soldavex.data.monetization.android.sdk.R;

public abstract class SoldaVexDataConsentForm {
    Context context;
    SoldaVexConsentFormListener soldaVexConsentFormListener;
    SoldaVexDataConsentManager сonsentInformationManager;

    /**
     * The fields are package-private so the concrete builder can set them and the form constructor
     * can read them; repeatTime stays 0 unless a withLaterRepeating call accepts its argument.
     */
    public abstract static class Builder {
        Context context;
        SoldaVexConsentFormListener soldaVexConsentFormListener;
        long repeatTime;

        Builder(Context context) {
            this.context = context;
        }

        public abstract Builder withListener(SoldaVexConsentFormListener soldaVexConsentFormListener);

        public abstract Builder withPayOption();

        /**
         *
         * @param days how many days wait for repeating consent form. Should be less than 365.
         */
        public abstract Builder withLaterRepeatingByDay(int days);

        /**
         *
         * @param hours how many hours wait for repeating consent form. Should be less than 10000.
         */
        public abstract Builder withLaterRepeatingByHours(int hours);

        /**
         *
         * @param milliseconds how many milliseconds wait for repeating consent form. Should be less than Long.MAX_VALUE.
         */
        public abstract Builder withLaterRepeatingByMilliseconds(long milliseconds);

        public abstract SoldaVexDataConsentForm build();
    }

    /**
     * Only the context and listener are copied here; repeatTime and the pay option are read by the
     * subclass constructor from its own builder type.
     */
    SoldaVexDataConsentForm(Builder builder) {
        this.context = builder.context;
        this.soldaVexConsentFormListener = builder.soldaVexConsentFormListener;
        this.сonsentInformationManager = SoldaVexDataConsentManager.getInstance(builder.context);
    }

    /**
     * Always returns the builder of SoldaVexDataSoldaVexDataConsentForm.
     */
    public static Builder createBuilder(Context context) {
        // The builder returned is the dialog-based one, so build() always yields that form type.
        return SoldaVexDataSoldaVexDataConsentForm.getBuilder(context);
    }

    /**
     * Neither a null context nor a finishing Activity throws: both are reported through the
     * listener, and with no listener the call does nothing. A context that is not an Activity
     * skips the finishing check.
     */
    public final void load() {
        if (context == null) {
            if (soldaVexConsentFormListener != null) {
                soldaVexConsentFormListener.onConsentFormError("Context is null.");
            }
        } else if ((context instanceof Activity && ((Activity) context).isFinishing())) {
            if (soldaVexConsentFormListener != null) {
                soldaVexConsentFormListener.onConsentFormError(context.getString(R.string.current_activity_destroying));
            }
        } else {
            loadForm();
        }
    }

    /**
     * The same two checks as load run again, so a form loaded earlier still cannot be shown once
     * its Activity has started finishing.
     */
    public final void show() {
        if (context == null) {
            if (soldaVexConsentFormListener != null) {
                soldaVexConsentFormListener.onConsentFormError("Context is null.");
            }
        } else if ((context instanceof Activity && ((Activity) context).isFinishing())) {
            if (soldaVexConsentFormListener != null) {
                soldaVexConsentFormListener.onConsentFormError(context.getString(R.string.current_activity_destroying));
            }
        } else {
            showForm();
        }
    }

    protected abstract void loadForm();

    protected abstract void showForm();
}
