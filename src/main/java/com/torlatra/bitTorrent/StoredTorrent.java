/*
 * Rebuilds one saved download from SharedPreferences. The constructor reads each value through
 * PreferenceReader under the given key and a field name, then turns the stored pieces text into a
 * boolean array. Every field except active is final, so after construction only that flag can
 * change.
 */
package com.torlatra.bitTorrent;

import android.content.SharedPreferences;

import com.torlatra.atorrent.utils.PreferenceReader;

/**
 * A download as the torrents' preferences keep it between runs, read under its id. "pieces" holds
 * one character a piece, '1' for a piece that is complete; times are in milliseconds.
 */
public class StoredTorrent {

    /**
     * Public and not final, unlike the other fields, so code holding the object can change the
     * flag directly.
     */
    public boolean active;
    private final String uri;
    private final String cachedPath;
    private final String destinationFolder;
    private final long timeStart;
    private final long timeElapsed;
    private final long sessionTime;
    private final boolean queueFilesDownload;
    private final boolean[] pieces;

    public StoredTorrent(SharedPreferences preferences, String key) {
        uri = PreferenceReader.getString(preferences, key, "uri");
        cachedPath = PreferenceReader.getString(preferences, key, "cachedPath");
        destinationFolder = PreferenceReader.getString(preferences, key, "destinationFolder");
        timeStart = PreferenceReader.getLong(preferences, key, "timeStart");
        timeElapsed = PreferenceReader.getLong(preferences, key, "timeElapsed");
        sessionTime = PreferenceReader.getLong(preferences, key, "sessionTime");
        queueFilesDownload = PreferenceReader.getBoolean(preferences, key, "queueFilesDownload");
        active = PreferenceReader.getBoolean(preferences, key, "active");
        String storedPieces = PreferenceReader.getString(preferences, key, "pieces");
        // A null pieces string leaves pieces null rather than empty, and the loop's null check
        // then skips the loop. Otherwise "1101" gives {true, true, false, true}, and any character
        // other than '1' counts as incomplete.
        pieces = storedPieces == null ? null : new boolean[storedPieces.length()];
        for (int i = 0; pieces != null && i < pieces.length; i++) {
            pieces[i] = storedPieces.charAt(i) == '1';
        }
    }

    public String getUri() {
        return uri;
    }

    public String getCachedPath() {
        return cachedPath;
    }

    public String getDestinationFolder() {
        return destinationFolder;
    }

    public long getTimeStart() {
        return timeStart;
    }

    public long getTimeElapsed() {
        return timeElapsed;
    }

    public long getSessionTime() {
        return sessionTime;
    }

    public boolean getQueueFilesDownload() {
        return queueFilesDownload;
    }

    /**
     * Returns the array itself, so any change a caller makes to it shows in this object.
     */
    public boolean[] getPieces() {
        return pieces;
    }
}
