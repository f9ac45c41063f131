/*
 * Decodes one error tag when the class initializes; calling the empty init() triggers that.
 */
package com.ogury.analytics;

public class ErrorTags {

    public static final String ERROR_TAG           = StringDecoder.decodeWithKey("",
            new DecodeKey("", ""));

    public static void init() {
    }
}
