// Stands in for jlibtorrent's SaveResumeDataAlert (com.frostwire.jlibtorrent.alerts.SaveResumeDataAlert).
package com.frostwire.jlibtorrent.alerts;

import com.frostwire.jlibtorrent.TorrentHandle;
import com.frostwire.jlibtorrent.swig.save_resume_data_alert;

/** Posted after TorrentHandle.saveResumeData(); swig().getParams() holds the resume state. */
public final class SaveResumeDataAlert extends TorrentAlert<save_resume_data_alert> {
    public SaveResumeDataAlert(save_resume_data_alert swig, TorrentHandle handle) {
        super(swig, AlertType.SAVE_RESUME_DATA, handle);
    }
}
