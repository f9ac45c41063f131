// Stand-in for Google Analytics' StandardExceptionParser (play-services-analytics-impl, which the
// registry does not serve): describes an exception for an exception hit.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    /** The root cause's class and message, where it was thrown, and the thread's name. */
    public String getDescription(String threadName, Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        StringBuilder description = new StringBuilder(cause.getClass().getName());
        if (cause.getMessage() != null) {
            description.append(": ").append(cause.getMessage());
        }
        StackTraceElement[] trace = cause.getStackTrace();
        if (trace.length > 0) {
            description.append(" at ").append(trace[0]);
        }
        description.append(" on thread ").append(threadName);
        return description.toString();
    }
}
