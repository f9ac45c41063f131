package com.torlatra.atorrent.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A magnet link ("magnet:?xt=urn:btih:...&dn=..."), of which the download shows the name.
 */
public class MagnetLink {

    private final String name;
    private final String topic;

    public MagnetLink(String uri) {
        name = parameter(uri, "dn");
        topic = parameter(uri, "xt");
    }

    public static boolean isMagnetLink(String uri) {
        return uri != null && uri.startsWith("magnet:");
    }

    /**
     * The display name (dn), or null when the link has none.
     */
    public String getName() {
        return name;
    }

    /**
     * The info hash of the exact topic (xt=urn:btih:), written in hex (40 digits) or base32 (32
     * letters); null when the link has none.
     */
    public byte[] getInfoHash() {
        if (topic == null || !topic.startsWith("urn:btih:")) {
            return null;
        }
        String hash = topic.substring("urn:btih:".length());
        byte[] bytes = new byte[20];
        if (hash.length() == 40) {
            return InfoHashCodec.fromHexString(hash);
        } else if (hash.length() == 32) {
            long bits = 0;
            int count = 0;
            int out = 0;
            for (char c : hash.toUpperCase(java.util.Locale.ROOT).toCharArray()) {
                bits = (bits << 5) | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
                count += 5;
                if (count >= 8) {
                    count -= 8;
                    bytes[out++] = (byte) (bits >> count);
                }
            }
        } else {
            return null;
        }
        return bytes;
    }

    private static String parameter(String uri, String key) {
        String query = uri.substring(uri.indexOf('?') + 1);
        for (String pair : query.split("&")) {
            if (pair.startsWith(key + "=")) {
                try {
                    return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return pair.substring(key.length() + 1);
                }
            }
        }
        return null;
    }
}
