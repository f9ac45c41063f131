/*
 * Lists the changes the add-torrent details screen can report, each subclass carrying only its new
 * value or values; because the class is sealed, a when over it can cover every case without an
 * else branch.
 */
package com.torlatra.torrent.presentation.ui.screen.addtorrent.details.model

import com.torlatra.torrent.callbacks.FileSystemModel

sealed class AddTorrentDetailsAction {
    class FileSystemModelChanged(val model: FileSystemModel?) : AddTorrentDetailsAction()
    class CommentChanged(val value: String) : AddTorrentDetailsAction()
    class CreatedDateChanged(val value: String) : AddTorrentDetailsAction()
    class AllFilesCountChanged(val count: Int) : AddTorrentDetailsAction()
    class SelectedFilesCountChanged(val count: Int) : AddTorrentDetailsAction()
    class TotalSizeChanged(val value: String) : AddTorrentDetailsAction()
    class SelectedSizeChanged(val value: String) : AddTorrentDetailsAction()
    class QueueChanged(val queue: Boolean) : AddTorrentDetailsAction()
    class SequentialChanged(val sequential: Boolean) : AddTorrentDetailsAction()
    /**
     * Carries both flags in one action, so sequential and queue can be set together instead of
     * through two separate actions.
     */
    class SequentialAndQueueChanged(val sequential: Boolean, val queue: Boolean) : AddTorrentDetailsAction()
    class DestinationChanged(val destinationFolder: String, val fileSystemModel: FileSystemModel?) : AddTorrentDetailsAction()
}
