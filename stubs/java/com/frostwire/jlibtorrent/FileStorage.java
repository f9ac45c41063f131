// Stands in for jlibtorrent's FileStorage (com.frostwire.jlibtorrent.FileStorage).
package com.frostwire.jlibtorrent;

import java.util.List;

/**
 * The files of a torrent in order. Paths of a multi-file torrent start with the torrent's name
 * as their folder, as libtorrent gives them.
 */
public final class FileStorage {
    private final List<String> paths;
    private final long[] sizes;
    private final long[] offsets;

    FileStorage(List<String> paths, long[] sizes) {
        this.paths = paths;
        this.sizes = sizes;
        this.offsets = new long[sizes.length];
        long at = 0;
        for (int i = 0; i < sizes.length; i++) {
            offsets[i] = at;
            at += sizes[i];
        }
    }

    public int numFiles() {
        return sizes.length;
    }

    public long fileSize(int index) {
        return sizes[index];
    }

    public String filePath(int index) {
        return paths.get(index);
    }

    long fileOffset(int index) {
        return offsets[index];
    }
}
