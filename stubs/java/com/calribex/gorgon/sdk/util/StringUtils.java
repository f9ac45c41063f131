// Stand-in for the Gorgon SDK's string helper (the SDK's core is not in the tree).
package com.calribex.gorgon.sdk.util;

public class StringUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
