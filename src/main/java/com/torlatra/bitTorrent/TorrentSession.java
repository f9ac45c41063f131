/*
 * Holds one running torrent: the parsed TorrentMeta, whose files, creation date, comment and info
 * hash the getters pass through, plus the uri, id and folders fixed at construction. Only the
 * transfer counters and the file order can change. They start at zero and null and are set later
 * through setTransferred and setFileOrder, and each call replaces the previous values.
 */
package com.torlatra.bitTorrent;

import com.torlatra.bitTorrent.MetaInfo.MetaFileList;
import com.torlatra.bitTorrent.MetaInfo.TorrentMeta;

import java.util.ArrayList;
import java.util.Date;

/**
 * A torrent the engine runs: its .torrent's data, where it came from and is saved, the bytes it
 * has moved, and the order in which its files are fetched (file indexes, first fetched first).
 */
public class TorrentSession {

    private final TorrentMeta meta;
    private final String uri;
    private final int torrentId;
    private final String destinationFolder;
    private final String cachedPath;
    private long bytesDownloaded;
    private long bytesUploaded;
    /**
     * Null until setFileOrder is called. The list is stored as given, so later changes the caller
     * makes to it show through getFileOrder.
     */
    private ArrayList<Integer> fileOrder;

    public TorrentSession(TorrentMeta meta, String uri, int torrentId, String destinationFolder,
                          String cachedPath) {
        this.meta = meta;
        this.uri = uri;
        this.torrentId = torrentId;
        this.destinationFolder = destinationFolder;
        this.cachedPath = cachedPath;
    }

    /**
     * Overwrites both counters instead of adding to them, so callers pass running totals.
     */
    public void setTransferred(long bytesDownloaded, long bytesUploaded) {
        this.bytesDownloaded = bytesDownloaded;
        this.bytesUploaded = bytesUploaded;
    }

    public void setFileOrder(ArrayList<Integer> fileOrder) {
        this.fileOrder = fileOrder;
    }

    public String getUri() {
        return uri;
    }

    public int getTorrentId() {
        return torrentId;
    }

    public MetaFileList getFiles() {
        return meta.getFiles();
    }

    public Date getCreationDate() {
        return meta.getCreationDate();
    }

    public String getComment() {
        return meta.getComment();
    }

    public byte[] getInfoHash() {
        return meta.getInfoHash();
    }

    public String getDestinationFolder() {
        return destinationFolder;
    }

    public String getCachedPath() {
        return cachedPath;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public long getBytesUploaded() {
        return bytesUploaded;
    }

    public ArrayList<Integer> getFileOrder() {
        return fileOrder;
    }
}
