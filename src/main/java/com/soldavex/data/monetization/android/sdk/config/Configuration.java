/*
 * DEBUG is never set in the shown code, so isDebug() returns false.
 */
package com.soldavex.data.monetization.android.sdk.config;

public class Configuration {

    private static boolean DEBUG = false;

    public static
    boolean isDebug() {
        return DEBUG;
    }
}
