// Stand-in for the data SDK's statistics load callback (the SDK's core is not in the tree).
package com.soldavex.data.monetization.android.sdk.statistics;

public interface StatisticsLoadCallback {
    void onDeviceFindSuccess();

    void onDeviceFindFailed(String error);
}
