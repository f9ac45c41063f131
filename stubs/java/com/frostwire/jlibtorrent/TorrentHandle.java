// Stands in for jlibtorrent's TorrentHandle (com.frostwire.jlibtorrent.TorrentHandle).
package com.frostwire.jlibtorrent;

import com.frostwire.jlibtorrent.swig.status_flags_t;
import com.frostwire.jlibtorrent.swig.torrent_flags_t;
import com.frostwire.jlibtorrent.swig.torrent_handle;

import java.util.List;

/** Points at one torrent of a SessionManager; every call acts on that torrent. */
public final class TorrentHandle {
    /** Asks status() for the piece bitfield (the stand-in always fills it in). */
    public static final status_flags_t QUERY_PIECES = status_flags_t.of(1L << 3);

    /** How fileProgress counts bytes. */
    public enum FileProgressFlags {
        /** Counts whole checked pieces only. */
        PIECE_GRANULARITY
    }

    private final SessionManager.Torrent torrent;

    TorrentHandle(SessionManager.Torrent torrent) {
        this.torrent = torrent;
    }

    public torrent_handle swig() {
        return new torrent_handle(torrent::magnetUri);
    }

    public boolean isValid() {
        return torrent.isValid();
    }

    public Sha1Hash infoHash() {
        return torrent.hash;
    }

    public String name() {
        return torrent.name();
    }

    public String savePath() {
        return torrent.saveDir().getAbsolutePath();
    }

    /** Null until the metadata of a torrent added from a magnet link has arrived. */
    public TorrentInfo torrentFile() {
        return torrent.info;
    }

    public TorrentStatus status() {
        return torrent.status();
    }

    public TorrentStatus status(boolean force) {
        return torrent.status();
    }

    public TorrentStatus status(status_flags_t flags) {
        return torrent.status();
    }

    public List<PeerInfo> peerInfo() {
        return torrent.peerInfo();
    }

    public List<AnnounceEntry> trackers() {
        return torrent.trackers();
    }

    public void addTracker(AnnounceEntry entry) {
        torrent.addTracker(entry.url());
    }

    public void pause() {
        torrent.pause();
    }

    public void resume() {
        torrent.resume();
    }

    public void setFlags(torrent_flags_t flags) {
        torrent.setFlags(flags, true);
    }

    public void unsetFlags(torrent_flags_t flags) {
        torrent.setFlags(flags, false);
    }

    public Priority filePriority(int index) {
        return torrent.filePriority(index);
    }

    public void filePriority(int index, Priority priority) {
        torrent.filePriority(index, priority);
    }

    /** Bytes of each file that lie in checked pieces. */
    public long[] fileProgress(FileProgressFlags flags) {
        return torrent.fileProgress();
    }

    /** Writes what was received to disk. */
    public void flushCache() {
        torrent.flush();
    }

    /** Checks the torrent's files on disk again; pieces whose data is gone are wanted again. */
    public void forceRecheck() {
        torrent.forceRecheck();
    }

    /** Posts a SaveResumeDataAlert with this torrent's resume state. */
    public void saveResumeData() {
        torrent.saveResumeData();
    }

    /** Moves the torrent's files under another folder and goes on from there. */
    public void moveStorage(String path) {
        torrent.moveStorage(path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TorrentHandle && ((TorrentHandle) o).torrent == torrent;
    }

    @Override
    public int hashCode() {
        return torrent.hash.hashCode();
    }
}
