// Stands in for jlibtorrent's swig class add_torrent_params (com.frostwire.jlibtorrent.swig.add_torrent_params).
package com.frostwire.jlibtorrent.swig;

import java.util.Map;
import java.util.TreeMap;

/**
 * A torrent's resume state as a libtorrent resume file dictionary ("file-format", "info-hash",
 * "save_path", "file_priority", "paused", "pieces", "info", "trackers" ...).
 */
public class add_torrent_params {
    private final Map<String, Object> fields;

    public add_torrent_params(Map<String, Object> fields) {
        this.fields = new TreeMap<>(fields);
    }

    /** The bencodable resume dictionary of these parameters. */
    public static entry write_resume_data(add_torrent_params params) {
        Map<String, Object> dict = new TreeMap<>(params.fields);
        dict.put("file-format", "libtorrent resume file");
        dict.put("file-version", 1L);
        return new entry(dict);
    }
}
