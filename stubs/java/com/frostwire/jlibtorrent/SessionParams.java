// Stands in for jlibtorrent's SessionParams (com.frostwire.jlibtorrent.SessionParams).
package com.frostwire.jlibtorrent;

/** Settings a session starts with. */
public class SessionParams {
    private final SettingsPack settings;

    public SessionParams(SettingsPack settings) {
        this.settings = settings;
    }

    SettingsPack settings() {
        return settings;
    }
}
