// Stand-in for the Airpush SDK's log (the SDK's core is not in the tree): writes to the Android
// log; the calls whose text the callers stripped write nothing.
package com.velroza.uroqjkfvu228687;

import android.util.Log;

class AdLog {
    private static final String TAG = "AirpushSDK";

    static void debug() {
    }

    static void trace() {
    }

    static void debug(String message) {
        Log.d(TAG, message);
    }

    static void debug(String message, Throwable error) {
        Log.d(TAG, message, error);
    }

    static void warn(String message) {
        Log.w(TAG, message);
    }

    static void warn(String message, Throwable error) {
        Log.w(TAG, message, error);
    }

    static void error(String message) {
        Log.e(TAG, message);
    }

    static void error(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    static void logException(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
