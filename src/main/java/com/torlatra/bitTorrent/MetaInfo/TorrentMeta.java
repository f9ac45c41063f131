package com.torlatra.bitTorrent.MetaInfo;

import java.util.Date;

/**
 * What a .torrent file tells of its torrent: the files, the creation date (null when the file has
 * none), the comment and the info hash.
 */
public class TorrentMeta {

    private final MetaFileList files;
    private final Date creationDate;
    private final String comment;
    private final byte[] infoHash;

    public TorrentMeta(MetaFileList files, Date creationDate, String comment, byte[] infoHash) {
        this.files = files;
        this.creationDate = creationDate;
        this.comment = comment;
        this.infoHash = infoHash;
    }

    public MetaFileList getFiles() {
        return files;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getComment() {
        return comment;
    }

    public byte[] getInfoHash() {
        return infoHash;
    }
}
