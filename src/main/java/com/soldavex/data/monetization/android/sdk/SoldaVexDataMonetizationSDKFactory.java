/*
 * Holds one eagerly created SDK instance and returns that same object on every getSDK() call.
 */
package com.soldavex.data.monetization.android.sdk;

public class SoldaVexDataMonetizationSDKFactory {

    private static final DataMonetizationSDK dataMonetizationSDK = new SoldaVexDataMonetizationSDK();

    private
    SoldaVexDataMonetizationSDKFactory() {
    }

    public static DataMonetizationSDK getSDK() {
        return dataMonetizationSDK;
    }
}
