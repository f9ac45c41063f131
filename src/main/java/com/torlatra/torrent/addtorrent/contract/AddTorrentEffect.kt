package com.torlatra.torrent.addtorrent.contract

/**
 * One-shot events the add-torrent screen shows once.
 */
sealed class AddTorrentEffect {
    /**
     * The torrent URI is stored, so the Details and Files pages can be set up.
     */
    object Empty : AddTorrentEffect()
    object ShowTorrentNotAdded : AddTorrentEffect()
    class ShowTorrentAlreadyDownloaded(val name: String) : AddTorrentEffect()
    class ShowPathToWriteUnavailable(val path: String) : AddTorrentEffect()
    object ShowNotHavePermissionToWrite : AddTorrentEffect()
    object ShowNoFilesSelected : AddTorrentEffect()
    object ShowNotSupportedFileSize : AddTorrentEffect()
    class ShowNotEnoughFreeSpace(val freeSpace: Long, val selectedBytes: Long) : AddTorrentEffect()
    class ShowNotSupportedFileSizeAndNotEnoughFreeSpace(val freeSpace: Long, val selectedBytes: Long) : AddTorrentEffect()

    /**
     * The download id and the torrent name, to open the download's details.
     */
    class ShowTorrentAdded(val idAndName: Pair<Long, String>) : AddTorrentEffect()
}
