package com.torlatra.atorrent.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A magnet link ("magnet:?xt=urn:btih:...&dn=..."), of which the download shows the name.
 */
public class MagnetLink {

    private final String name;

    public MagnetLink(String uri) {
        name = parameter(uri, "dn");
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
