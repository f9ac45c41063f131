/*
 * Decodes four log tag strings through StringDecoder.decode when the class initializes; calling
 * the empty init() forces that decoding to run at a chosen point.
 */
package com.ogury.analytics;

public class LogTags {

    public static final String TAG_1            = StringDecoder.decode("");

    public static final String TAG_2            = StringDecoder.decode("");

    public static final String TAG_3            = StringDecoder.decode("");

    public static final String TAG_4            = StringDecoder.decode("");

    public static void init() {
    }
}
