package com.soldavex.data.monetization.android.sdk.consent;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldavex.data.monetization.android.sdk.consent.model.ConsentStatus;

/**
 * Helper for Stored data
 */
class SoldaVexConsentManagerStorage {
    /**
     * All consent values share this private preferences file. Renaming it or the keys below means
     * values saved earlier are no longer read.
     */
    private static final String PREFERENCES_NAME = "ConsentManagerStoragePreferences";

    private static final String KEY_CONSENT_STATUS = "consent_status";
    private static final String KEY_LAST_TIME_OF_REPEATING_INTERVAL_FOR_CONSENT_FORM = "data_last_time_of_repeating_interval_for_consent_form";
    private static final String KEY_REPEATING_INTERVAL_FOR_CONSENT_FORM = "data_repeating_interval_for_consent_form";

    /**
     * Getter for Consent Status
     * @param context is a current context
     * @return user status
     */
    static ConsentStatus getConsentStatus(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

            // A missing key falls back to UNKNOWN's string, which is then mapped back through
            // getValueForString.
            String consentStatusStr = sharedPreferences.getString(KEY_CONSENT_STATUS, ConsentStatus.UNKNOWN.getValue());
            return ConsentStatus.getValueForString(consentStatusStr);
        }

        // A null context yields UNKNOWN without reading storage.
        return ConsentStatus.UNKNOWN;

    }

    /**
     * Updater for Consent Status
     * @param context is a current context
     * @param consentStatus is a status which need to save and put it on preferences
     */
    static void setConsentStatus(Context context, ConsentStatus consentStatus) {
        // A null context or status writes nothing and keeps the stored value. apply() commits the
        // change asynchronously.
        if (context != null && consentStatus != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE).edit();
            editor.putString(KEY_CONSENT_STATUS, consentStatus.getValue()).apply();
        }
    }
    /**
     * Setter for Last Time Of Repeating Interval For ConsentForm
     * @param context is a current context
     * @param timeMillis is a time in millis
     */
    private static void setLastTimeOfRepeatingIntervalForConsentForm(Context context, long timeMillis) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE).edit();
            editor.putLong(KEY_LAST_TIME_OF_REPEATING_INTERVAL_FOR_CONSENT_FORM, timeMillis).apply();
        }
    }

    /**
     * Non-positive times are ignored and nothing is written. Otherwise the given time goes under
     * the last-time key and the current clock under the interval key.
     */
    static void saveDateTimeForRepeating(Context context, long dateTimeInMills) {

        if (dateTimeInMills <= 0) {
            return;
        }

        setLastTimeOfRepeatingIntervalForConsentForm(context, dateTimeInMills);
        setRepeatingIntervalForConsentForm(context, System.currentTimeMillis());
    }

    /**
     * Getter for Last Time Of Repeating Interval For ConsentForm
     * @param context is a current context
     * @return saved or current time in millis, -1 without context
     */
    private static long getLastTimeOfRepeatingIntervalForConsentForm(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            // When nothing is stored yet, the current time is returned.
            return sharedPreferences.getLong(KEY_LAST_TIME_OF_REPEATING_INTERVAL_FOR_CONSENT_FORM, System.currentTimeMillis());
        }
        return -1;
    }

    /**
     * Setter for Repeating Interval For ConsentForm
     * @param context is a current context
     * @param timeMillis is a time in millis
     */
    private static void setRepeatingIntervalForConsentForm(Context context, long timeMillis) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE).edit();
            editor.putLong(KEY_REPEATING_INTERVAL_FOR_CONSENT_FORM, timeMillis).apply();
        }
    }

    /**
     * Getter for Repeating Interval For ConsentForm
     * @param context is a current context
     * @return stored or current time in millis, -1 without context
     */
    private static long getRepeatingIntervalForConsentForm(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            // When nothing is stored yet, the current time is returned.
            return sharedPreferences.getLong(KEY_REPEATING_INTERVAL_FOR_CONSENT_FORM, System.currentTimeMillis());
        }
       return -1;
    }

    /**
     * Compares the time passed since the stored last time with the stored repeating interval.
     * @param context is a current context
     * @return true if the time passed is greater than the repeating interval.
     */
    static boolean needToUpdateConsentStatusByInterval(Context context) {
        // Example: last 1,000, interval 5,000 and now 7,000 give 6,000 > 5,000, which is true.
        // With nothing stored, both default to now t, so about 0 > t is false. Without context
        // both are -1, so now + 1 > -1 is true.
        return System.currentTimeMillis() - getLastTimeOfRepeatingIntervalForConsentForm(context)
                > getRepeatingIntervalForConsentForm(context);
    }

}
