/*
 * Decodes three session tag strings with their DecodeKey objects during class initialization; the
 * empty init() lets callers force that early.
 */
package com.ogury.analytics;

public class SessionTags {

    public static final String TAG_1      = StringDecoder.decodeWithKey("",
            new DecodeKey("", ""));

    public static final String TAG_2     = StringDecoder.decodeWithKey("",
            new DecodeKey("", ""));

    public static final String TAG_3  = StringDecoder.decodeWithKey("",
            new DecodeKey("", ""));

    public static void init() {
    }
}
