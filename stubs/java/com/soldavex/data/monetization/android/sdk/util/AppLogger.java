// Stand-in for the data SDK's logger (the SDK's core is not in the tree and no registry serves
// it): writes to the Android log.
package com.soldavex.data.monetization.android.sdk.util;

import android.util.Log;

public class AppLogger {
    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }
}
