package com.torlatra.bitTorrent;

/**
 * A download of the pure-Java engine as its trackers announce it: the info hash and peer id, the
 * port it listens on, and the bytes it has downloaded, uploaded and still lacks.
 */
public class TorrentDownload {

    private final byte[] infoHash;
    private final byte[] peerId;
    private final int port;
    private volatile long downloaded;
    private volatile long uploaded;
    private volatile long left;

    public TorrentDownload(byte[] infoHash, byte[] peerId, int port, long left) {
        this.infoHash = infoHash;
        this.peerId = peerId;
        this.port = port;
        this.left = left;
    }

    /**
     * Counts bytes received from and sent to peers; what is received no longer lacks.
     */
    public synchronized void addTransferred(long received, long sent) {
        downloaded += received;
        uploaded += sent;
        left = Math.max(0, left - received);
    }

    public byte[] getInfoHash() {
        return infoHash;
    }

    public byte[] getPeerId() {
        return peerId;
    }

    public int getPort() {
        return port;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public long getUploaded() {
        return uploaded;
    }

    public long getLeft() {
        return left;
    }
}
