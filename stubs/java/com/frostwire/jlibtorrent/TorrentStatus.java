// Stands in for jlibtorrent's TorrentStatus (com.frostwire.jlibtorrent.TorrentStatus).
package com.frostwire.jlibtorrent;

import com.frostwire.jlibtorrent.swig.torrent_flags_t;

import java.util.BitSet;

/** A snapshot of one torrent's transfer, taken by TorrentHandle.status(). */
public final class TorrentStatus {
    /** What a torrent is doing. */
    public enum State {
        CHECKING_FILES,
        DOWNLOADING_METADATA,
        DOWNLOADING,
        FINISHED,
        SEEDING,
        CHECKING_RESUME_DATA,
        UNKNOWN
    }

    private final State state;
    private final long total;
    private final long totalWanted;
    private final long totalDone;
    private final int downloadRate;
    private final int uploadRate;
    private final int numSeeds;
    private final int numPeers;
    private final torrent_flags_t flags;
    private final BitSet pieces;
    private final float distributedCopies;

    TorrentStatus(State state, long total, long totalWanted, long totalDone, int downloadRate, int uploadRate,
                  int numSeeds, int numPeers, torrent_flags_t flags, BitSet pieces, float distributedCopies) {
        this.state = state;
        this.total = total;
        this.totalWanted = totalWanted;
        this.totalDone = totalDone;
        this.downloadRate = downloadRate;
        this.uploadRate = uploadRate;
        this.numSeeds = numSeeds;
        this.numPeers = numPeers;
        this.flags = flags;
        this.pieces = pieces;
        this.distributedCopies = distributedCopies;
    }

    public State state() {
        return state;
    }

    /** Bytes of the whole torrent. */
    public long total() {
        return total;
    }

    /** Bytes of the files that are to be downloaded (priority above IGNORE). */
    public long totalWanted() {
        return totalWanted;
    }

    /** Bytes of checked pieces. */
    public long totalDone() {
        return totalDone;
    }

    /** Bytes per second received, over the last second. */
    public int downloadRate() {
        return downloadRate;
    }

    /** Bytes per second sent, over the last second. */
    public int uploadRate() {
        return uploadRate;
    }

    public int numSeeds() {
        return numSeeds;
    }

    public int numPeers() {
        return numPeers;
    }

    public torrent_flags_t flags() {
        return flags;
    }

    public PieceIndexBitfield pieces() {
        return new PieceIndexBitfield(pieces);
    }

    /**
     * Copies of the torrent in the swarm seen: the rarest piece's count of holders, plus the
     * share of pieces held more often; -1 while the metadata is missing.
     */
    public float distributedCopies() {
        return distributedCopies;
    }
}
