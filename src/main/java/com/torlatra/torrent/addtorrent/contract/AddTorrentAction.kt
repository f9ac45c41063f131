/*
 * Outcomes of the add-torrent work: loading and the loaded name, whether the torrent was added or
 * is already in the list, that it started, and why starting failed, with the free-space and
 * selected-size figures when size is the reason.
 */
package com.torlatra.torrent.addtorrent.contract

/**
 * Results of the add-torrent intents, reduced into AddTorrentState.
 */
sealed class AddTorrentAction {
    object Empty : AddTorrentAction()
    object Loading : AddTorrentAction()
    class NameLoaded(val name: String) : AddTorrentAction()

    object TorrentAdded : AddTorrentAction()
    object TorrentNotAdded : AddTorrentAction()
    class TorrentAlreadyDownloaded(val name: String) : AddTorrentAction()

    object TorrentStarted : AddTorrentAction()
    class PathToWriteUnavailable(val path: String) : AddTorrentAction()
    object NotHavePermissionToWrite : AddTorrentAction()
    object NoFilesSelected : AddTorrentAction()
    object NotSupportedFileSize : AddTorrentAction()
    class NotEnoughFreeSpace(val freeSpace: Long, val selectedBytes: Long) : AddTorrentAction()
    /**
     * Both size reasons at once; it carries the same two figures as NotEnoughFreeSpace.
     */
    class NotSupportedFileSizeAndNotEnoughFreeSpace(val freeSpace: Long, val selectedBytes: Long) : AddTorrentAction()

    /**
     * The download id and the torrent name.
     */
    class TorrentIdAndName(val idAndName: Pair<Long, String>) : AddTorrentAction()
}
