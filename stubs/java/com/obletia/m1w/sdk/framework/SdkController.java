// Stand-in for the background SDK's controller (the SDK's core is not in the tree): the engine
// that would collect and send data is not here, so each call is only logged.
package com.obletia.m1w.sdk.framework;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

class SdkController {
    private static final String TAG = "SdkController";

    static void update(boolean... flags) {
        Log.d(TAG, "update: no engine");
    }

    static void launch(boolean first, boolean second, boolean third, boolean fourth) {
        Log.d(TAG, "launch: no engine");
    }

    static void launch(Bundle config, Application application) {
        Log.d(TAG, "launch: no engine");
    }

    static void shutdown() {
        Log.d(TAG, "shutdown: no engine");
    }
}
