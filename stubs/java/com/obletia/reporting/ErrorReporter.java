// Stand-in for the background SDK's error reporter (the SDK's core is not in the tree): writes
// the error to the Android log; nothing is sent.
package com.obletia.reporting;

import android.content.Context;
import android.util.Log;

public class ErrorReporter {
    public static void report(Context context, Class<?> source, String message, Exception error) {
        Log.e(source.getSimpleName(), message, error);
    }
}
