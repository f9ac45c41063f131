// Stand-in for the app-wall SDK's logger (the SDK's core is not in the tree and no registry
// serves it): writes each message to the Android log under the given tag.
package com.obderen.sdk;

import android.util.Log;

class ObderenLogger {
    static void v(String tag, String message) {
        Log.v(tag, message);
    }

    static void d(String tag, String message) {
        Log.d(tag, message);
    }

    static void i(String tag, String message) {
        Log.i(tag, message);
    }

    static void w(String tag, String message) {
        Log.w(tag, message);
    }

    static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
