package com.soldavex.data.monetization.android.sdk.state;

/**
 * SDK states known to the system.
 */
public enum State {
    /**
     * Declaration order fixes each constant's ordinal and the order of values().
     */
    NONE,
    INITIAL,
    COMPLETED,
}
