/*
 * Decodes two event tag strings once, during class initialization; the empty init() lets callers
 * force that step at a chosen point.
 */
package com.ogury.analytics;

public class EventTags {

    public static final String TAG_1            = StringDecoder.decodeWithKey("",
            new DecodeKey("", ""));

    public static final String TAG_2            = StringDecoder.decodeWithKey("",
            new DecodeKey("", ""));

    public static void init() {
    }
}
