/*
 * Callback pair that delivers a consent status, or a description of why reading it failed.
 */
package com.soldavex.data.monetization.android.sdk.consent;

import com.soldavex.data.monetization.android.sdk.consent.model.ConsentStatus;

public interface SoldaVexDataConsentStatusUpdateListener {
    void onDataConsentStateUpdated(ConsentStatus consentStatus);
    void onDataConsentStateUpdateFailed(String errorDescription);
}
