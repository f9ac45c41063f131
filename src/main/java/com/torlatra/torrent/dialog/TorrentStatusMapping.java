/*
 * Builds two static lookup arrays indexed by TorrentStatus ordinal, each numbering the same 17
 * statuses from 1 to 17 when the class loads. The arrays number the statuses in different orders,
 * so a case number only means something together with the array it was read from. Any
 * TorrentStatus constant not assigned here keeps 0 in both arrays.
 */
package com.torlatra.torrent.dialog;

// Ordinal-to-branch tables used by switches over TorrentStatus.
public final class TorrentStatusMapping {
    /**
     * Sized from values(), so each ordinal has a slot. The assignments below give the listed
     * statuses 1 to 17 in the order they appear in this block.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[TorrentStatus.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        // Each constant is held in a local so the second table can be filled from the same
        // references.
        TorrentStatus queuedForChecking = TorrentStatus.QUEUED_FOR_CHECKING;
        $EnumSwitchMapping$0[queuedForChecking.ordinal()] = 1;
        TorrentStatus checkingFiles = TorrentStatus.CHECKING_FILES;
        $EnumSwitchMapping$0[checkingFiles.ordinal()] = 2;
        TorrentStatus checkingResumeData = TorrentStatus.CHECKING_RESUME_DATA;
        $EnumSwitchMapping$0[checkingResumeData.ordinal()] = 3;
        TorrentStatus queued = TorrentStatus.QUEUED;
        $EnumSwitchMapping$0[queued.ordinal()] = 4;
        TorrentStatus creatingTorrent = TorrentStatus.CREATING_TORRENT;
        $EnumSwitchMapping$0[creatingTorrent.ordinal()] = 5;
        TorrentStatus inQueue = TorrentStatus.IN_QUEUE;
        $EnumSwitchMapping$0[inQueue.ordinal()] = 6;
        TorrentStatus downloadingMetadata = TorrentStatus.DOWNLOADING_METADATA;
        $EnumSwitchMapping$0[downloadingMetadata.ordinal()] = 7;
        TorrentStatus downloading = TorrentStatus.DOWNLOADING;
        $EnumSwitchMapping$0[downloading.ordinal()] = 8;
        TorrentStatus finished = TorrentStatus.FINISHED;
        $EnumSwitchMapping$0[finished.ordinal()] = 9;
        TorrentStatus seeding = TorrentStatus.SEEDING;
        $EnumSwitchMapping$0[seeding.ordinal()] = 10;
        TorrentStatus allocating = TorrentStatus.ALLOCATING;
        $EnumSwitchMapping$0[allocating.ordinal()] = 11;
        TorrentStatus paused = TorrentStatus.PAUSED;
        $EnumSwitchMapping$0[paused.ordinal()] = 12;
        TorrentStatus torrentNotFound = TorrentStatus.TORRENT_NOT_FOUND;
        $EnumSwitchMapping$0[torrentNotFound.ordinal()] = 13;
        TorrentStatus peersNotFound = TorrentStatus.PEERS_NOT_FOUND;
        $EnumSwitchMapping$0[peersNotFound.ordinal()] = 14;
        TorrentStatus filesMissing = TorrentStatus.FILES_MISSING;
        $EnumSwitchMapping$0[filesMissing.ordinal()] = 15;
        TorrentStatus pathMissing = TorrentStatus.PATH_MISSING;
        $EnumSwitchMapping$0[pathMissing.ordinal()] = 16;
        TorrentStatus error = TorrentStatus.ERROR;
        $EnumSwitchMapping$0[error.ordinal()] = 17;
        // The second table uses a different order. For example, DOWNLOADING is 8 in
        // $EnumSwitchMapping$0 but 4 here, and QUEUED is 4 there but 10 here.
        $EnumSwitchMapping$1 = new int[TorrentStatus.values().length];
        $EnumSwitchMapping$1[queuedForChecking.ordinal()] = 1;
        $EnumSwitchMapping$1[checkingFiles.ordinal()] = 2;
        $EnumSwitchMapping$1[downloadingMetadata.ordinal()] = 3;
        $EnumSwitchMapping$1[downloading.ordinal()] = 4;
        $EnumSwitchMapping$1[finished.ordinal()] = 5;
        $EnumSwitchMapping$1[seeding.ordinal()] = 6;
        $EnumSwitchMapping$1[allocating.ordinal()] = 7;
        $EnumSwitchMapping$1[checkingResumeData.ordinal()] = 8;
        $EnumSwitchMapping$1[paused.ordinal()] = 9;
        $EnumSwitchMapping$1[queued.ordinal()] = 10;
        $EnumSwitchMapping$1[torrentNotFound.ordinal()] = 11;
        $EnumSwitchMapping$1[creatingTorrent.ordinal()] = 12;
        $EnumSwitchMapping$1[peersNotFound.ordinal()] = 13;
        $EnumSwitchMapping$1[filesMissing.ordinal()] = 14;
        $EnumSwitchMapping$1[pathMissing.ordinal()] = 15;
        $EnumSwitchMapping$1[inQueue.ordinal()] = 16;
        // Only QUEUED_FOR_CHECKING (1), CHECKING_FILES (2) and ERROR (17) keep the same number in
        // both tables. Every other status differs, so the two arrays cannot be swapped for each
        // other.
        $EnumSwitchMapping$1[error.ordinal()] = 17;
    }
}
