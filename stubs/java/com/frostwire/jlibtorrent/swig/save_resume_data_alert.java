// Stands in for jlibtorrent's swig class save_resume_data_alert (com.frostwire.jlibtorrent.swig.save_resume_data_alert).
package com.frostwire.jlibtorrent.swig;

/** Carries the resume state of a torrent at the moment it was asked for. */
public class save_resume_data_alert extends torrent_alert {
    private final add_torrent_params params;

    public save_resume_data_alert(add_torrent_params params) {
        this.params = params;
    }

    public add_torrent_params getParams() {
        return params;
    }
}
