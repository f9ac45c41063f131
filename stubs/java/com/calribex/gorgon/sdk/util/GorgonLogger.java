// Stand-in for the Gorgon SDK's logger (the SDK's core is not in the tree and no registry serves
// it): writes each message to the Android log under the caller's class name.
package com.calribex.gorgon.sdk.util;

import android.util.Log;

public class GorgonLogger {
    public static void log(Class<?> source, String message) {
        Log.d(source.getSimpleName(), message);
    }
}
