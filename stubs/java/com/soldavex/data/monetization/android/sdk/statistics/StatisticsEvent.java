// Stand-in for the data SDK's statistics events (the SDK's core is not in the tree): the one
// event its callers send.
package com.soldavex.data.monetization.android.sdk.statistics;

public enum StatisticsEvent {
    INIT
}
