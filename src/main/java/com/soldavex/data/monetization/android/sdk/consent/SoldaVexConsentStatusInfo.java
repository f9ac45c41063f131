/*
 * Caches the consent status in one shared instance, backed by the storage helper. The first
 * getInstance call reads the stored status using its context, and later contexts are ignored.
 * Writes update memory and storage together.
 */
package com.soldavex.data.monetization.android.sdk.consent;

import android.content.Context;

import com.soldavex.data.monetization.android.sdk.consent.model.ConsentStatus;

class SoldaVexConsentStatusInfo {
    private static SoldaVexConsentStatusInfo instance;
    private ConsentStatus dataConsentStatus;

    static SoldaVexConsentStatusInfo getInstance(Context context) {
        if (instance == null) {
           // Created lazily on the first call. Only this context is used to load the initial
           // status.
           instance = new SoldaVexConsentStatusInfo(context);
        }

        return instance;
    }

    private SoldaVexConsentStatusInfo (Context context) {
        dataConsentStatus = SoldaVexConsentManagerStorage.getConsentStatus(context);
    }

    ConsentStatus getConsentStatus() {
        return dataConsentStatus;
    }

    void setConsentStatus(Context context, ConsentStatus dataConsentStatus) {
        // Memory is updated even when storage skips the write for a null context or status.
        this.dataConsentStatus = dataConsentStatus;
        SoldaVexConsentManagerStorage.setConsentStatus(context, dataConsentStatus);
    }
}
