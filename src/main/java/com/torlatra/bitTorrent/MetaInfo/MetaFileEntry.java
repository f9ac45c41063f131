package com.torlatra.bitTorrent.MetaInfo;

/**
 * One file of a torrent: its path inside the torrent, its size in bytes, and whether it is to be
 * downloaded.
 */
public class MetaFileEntry {

    private final String path;
    private final long size;
    private final boolean enabled;

    public MetaFileEntry(String path, long size, boolean enabled) {
        this.path = path;
        this.size = size;
        this.enabled = enabled;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
