package com.torlatra.atorrent.utils;

import android.content.SharedPreferences;

/**
 * Reads one saved download's values from the torrents' preferences, where the value "name" of the
 * download with id "key" is kept under "key_name".
 */
public final class PreferenceReader {

    private PreferenceReader() {
    }

    public static String getString(SharedPreferences preferences, String key, String name) {
        return preferences.getString(key + "_" + name, null);
    }

    public static long getLong(SharedPreferences preferences, String key, String name) {
        return preferences.getLong(key + "_" + name, 0);
    }

    public static boolean getBoolean(SharedPreferences preferences, String key, String name) {
        return preferences.getBoolean(key + "_" + name, false);
    }

    /**
     * The ids of the saved downloads: the numbers before "_" in the keys.
     */
    public static String[] getIds(SharedPreferences preferences) {
        java.util.TreeSet<String> ids = new java.util.TreeSet<>();
        for (String key : preferences.getAll().keySet()) {
            int end = key.indexOf('_');
            if (end > 0 && key.substring(0, end).matches("-?\\d+")) {
                ids.add(key.substring(0, end));
            }
        }
        return ids.toArray(new String[0]);
    }
}
