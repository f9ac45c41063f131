package com.torlatra.torrent.add;

/**
 * Receives only the new state; the previous state is not passed.
 */
public interface ToggleListener {
    /**
     * @param value new state of the toggle.
     */
    void onToggled(boolean value);
}
