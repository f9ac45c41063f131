/*
 * Maps consent states to the string codes "-1", "0" and "1".
 */
package com.soldavex.data.monetization.android.sdk.consent.model;

public enum ConsentStatus {
    UNKNOWN("-1"),
    FORBIDDEN("0"),
    ALLOWED("1");

    private final String mValue;

    ConsentStatus(final String value) {
        mValue = value;
    }

    /**
     * Scans the constants for an equal code. Null or any unmatched string, such as "2", yields
     * UNKNOWN.
     */
    public static ConsentStatus getValueForString(final String stringValue) {

        for (int i = 0 ; i < ConsentStatus.values().length; i++) {
            ConsentStatus status = ConsentStatus.values()[i];
            if (status.mValue.equals(stringValue)) return status;

        }

        return UNKNOWN;
    }

    public String getValue() {

        return mValue;
    }
}
