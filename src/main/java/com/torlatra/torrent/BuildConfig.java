package com.torlatra.torrent;

/**
 * Build constants of the app; the Android build would generate this class. The version name is
 * the project's version (pom.xml).
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "1.0";

    private BuildConfig() {
    }
}
