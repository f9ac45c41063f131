/*
 * Callbacks that report init success or a text failure reason.
 */
package com.soldavex.data.monetization.android.sdk;

public interface SoldaVexSdkInitializationListener {
    void onInitializationSuccess();

    void onInitializationFailed(String errorReason);
}
