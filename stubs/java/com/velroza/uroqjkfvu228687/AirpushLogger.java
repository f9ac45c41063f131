// Stand-in for the Airpush SDK's adapter logger (the SDK's core is not in the tree).
package com.velroza.uroqjkfvu228687;

import android.util.Log;

class AirpushLogger {
    static void logInit(String tag) {
        Log.i(tag, "Airpush adapter initialized");
    }
}
