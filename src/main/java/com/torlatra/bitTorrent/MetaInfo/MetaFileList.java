package com.torlatra.bitTorrent.MetaInfo;

/**
 * The files of a torrent's info dictionary, under the torrent's name.
 */
public class MetaFileList {

    private final String name;
    private final MetaFileEntry[] files;

    public MetaFileList(String name, MetaFileEntry[] files) {
        this.name = name;
        this.files = files;
    }

    public String getName() {
        return name;
    }

    public int getFileCount() {
        return files.length;
    }

    public MetaFileEntry getFile(int i) {
        return files[i];
    }

    /**
     * The size of all files together, in bytes.
     */
    public long getTotalLength() {
        long total = 0;
        for (MetaFileEntry file : files) {
            total += file.getSize();
        }
        return total;
    }
}
