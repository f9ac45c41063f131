// Stand-in for the background SDK's device state (the SDK's core is not in the tree): with no
// engine here, the device is never a supported or active one.
package com.obletia.m1w.sdk.framework;

class DeviceState {
    static boolean isSupported() {
        return false;
    }

    static boolean isActive() {
        return false;
    }
}
