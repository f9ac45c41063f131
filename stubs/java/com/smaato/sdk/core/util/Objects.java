// Stand-in for the Smaato SDK core's Objects helper (the SDK's core is not served by any
// registry here): the null check that its receiver calls.
package com.smaato.sdk.core.util;

public final class Objects {
    private Objects() {
    }

    public static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
