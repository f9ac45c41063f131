package com.soldavex.data.monetization.android.sdk.consent;

import com.soldavex.data.monetization.android.sdk.consent.model.ConsentStatus;

/**
 * UXListener which you need to create in the app.
 * It used to inform app about events which happened during demonstration of the
 * consent form.
 */
public interface SoldaVexConsentFormListener {

    /**
     * Method which calls on form load operation completed successfully.
     */
    void onConsentFormLoaded();

    /**
     * Method which calls when form is closed.
     * @param consentStatus is a consent status chosen by user
     * @param userPrefersAdFree whether the user prefers the ad-free option
     */
    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);

    /**
     * Method which calls on form error.
     * @param errorDescription is a textual description of occurred error
     */
    void onConsentFormError(String errorDescription);

    /**
     * Method which calls when form is open.
     */
    void onConsentFormOpened();

}
