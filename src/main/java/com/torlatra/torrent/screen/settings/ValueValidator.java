package com.torlatra.torrent.screen.settings;

/**
 * Tells whether a typed setting value is one the list offers.
 */
public interface ValueValidator {
    boolean isValid(String value);
}
