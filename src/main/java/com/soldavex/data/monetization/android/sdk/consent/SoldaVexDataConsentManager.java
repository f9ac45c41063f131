/*
 * Holds the app-wide consent status behind a lazily created singleton, reading and persisting it
 * through a status-info object and broadcasting changes to registered listeners. setConsentStatus
 * persists and notifies only when the new value differs from the current one.
 * requestDataConsentStatusUpdate only reads: it may report FORBIDDEN as UNKNOWN once the storage
 * interval check says a repeat is due, but it does not change what is stored.
 */
package com.soldavex.data.monetization.android.sdk.consent;

import android.content.Context;
import androidx.annotation.NonNull;

import com.soldavex.data.monetization.android.sdk.util.AppLogger;
import com.soldavex.data.monetization.android.sdk.consent.model.ConsentStatus;

import java.util.concurrent.CopyOnWriteArraySet;

public class SoldaVexDataConsentManager {
    private Context context;
    private SoldaVexConsentStatusInfo soldaVexConsentStatusInfo;
    static String PRIVACY_POLICY_URL="https://sdk-vendor.example/privacy";

    private SoldaVexDataConsentManager(@NonNull Context context) {
        // Keeping the application context rather than the one passed in stops this process-wide
        // singleton from holding on to an Activity.
        this.context = context.getApplicationContext();
        soldaVexConsentStatusInfo = SoldaVexConsentStatusInfo.getInstance(context);
    }

    private static volatile SoldaVexDataConsentManager consentManager;

    /**
     * Double-checked locking on the volatile field creates a single instance. Only the context
     * from the first call is used, and later arguments are ignored.
     */
    public static SoldaVexDataConsentManager getInstance(Context context) {
        if (consentManager == null) {
            synchronized (SoldaVexDataConsentManager.class) {
                if (consentManager == null) {
                    consentManager = new SoldaVexDataConsentManager(context);
                }
            }
        }
        return consentManager;
    }

    /**
     * CopyOnWriteArraySet drops duplicate registrations and lets setConsentStatus iterate while
     * other threads add or remove listeners.
     */
    private CopyOnWriteArraySet<SoldaVexDataConsentStatusUpdateListener> soldaVexDataConsentStatusUpdateListeners = new CopyOnWriteArraySet<>();

    /**
     * Returns the field itself rather than a copy, so changes made through it affect who is
     * notified.
     */
    public CopyOnWriteArraySet<SoldaVexDataConsentStatusUpdateListener> getDataConsentStatusChangedListeners() {
        return soldaVexDataConsentStatusUpdateListeners;
    }

    public void addDataConsentStatusChangedListener(SoldaVexDataConsentStatusUpdateListener soldaVexDataConsentStatusUpdateListener) {
        soldaVexDataConsentStatusUpdateListeners.add(soldaVexDataConsentStatusUpdateListener);
    }

    public void removeDataConsentStatusChangedListener(SoldaVexDataConsentStatusUpdateListener soldaVexDataConsentStatusUpdateListener) {
        soldaVexDataConsentStatusUpdateListeners.remove(soldaVexDataConsentStatusUpdateListener);
    }

    public ConsentStatus getConsentStatus() {
        return soldaVexConsentStatusInfo.getConsentStatus();
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        // Setting the same status again does nothing: nothing is logged, saved or broadcast. For
        // example, if the current status is ALLOWED and ALLOWED is set, no listener is called.
        if (getConsentStatus() != consentStatus) {
            AppLogger.log("DATASDK", "on setConsentStatus: " + consentStatus.name());
            soldaVexConsentStatusInfo.setConsentStatus(context, consentStatus);
            if(soldaVexDataConsentStatusUpdateListeners.size()>0) {
                for (SoldaVexDataConsentStatusUpdateListener item : soldaVexDataConsentStatusUpdateListeners) {
                    if (item != null) {
                        item.onDataConsentStateUpdated(consentStatus);
                    }
                }
            }
        }
    }

    public void requestDataConsentStatusUpdate(SoldaVexDataConsentStatusUpdateListener soldaVexDataConsentStatusUpdateListener) {
        AppLogger.log("DATASDK", "request Consent information update");
        ConsentStatus availableConsentStatus = getConsentStatus();
        // Example: a stored FORBIDDEN with the interval check true is delivered as UNKNOWN;
        // ALLOWED, or FORBIDDEN with the check false, passes through unchanged.
        if (SoldaVexConsentManagerStorage.needToUpdateConsentStatusByInterval(context) &&
                availableConsentStatus == ConsentStatus.FORBIDDEN) {
            availableConsentStatus = ConsentStatus.UNKNOWN;
        }

        // A null stored status goes to the failure callback; with a null listener the method only
        // logs.
        if (soldaVexDataConsentStatusUpdateListener != null) {
            if (availableConsentStatus != null) {
                soldaVexDataConsentStatusUpdateListener.onDataConsentStateUpdated(availableConsentStatus);
            } else {
                soldaVexDataConsentStatusUpdateListener.onDataConsentStateUpdateFailed("Can't update consent status");
            }
        }
    }
}
