// Stand-in for the Airpush SDK's version info (the SDK's core is not in the tree).
package com.velroza.uroqjkfvu228687;

class SdkInfo {
    static String getInfo() {
        return "stand-in, no ad server";
    }
}
