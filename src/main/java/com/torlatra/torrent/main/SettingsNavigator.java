/*
 * Declares three no-argument callbacks, named for starting, resuming and closing settings.
 */
package com.torlatra.torrent.main;

public interface SettingsNavigator {

    void onStart2();

    void onResume();

    void onSettingsClosed();

}
