/*
 * User requests for the detail screen, each naming its target by id; the view model turns them
 * into interactor calls or a detail subscription.
 */
package com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail.model

sealed class DetailIntent {

    class LoadDetailsIntent(val torrentId: Long): DetailIntent()

    class SetQueueFilesIntent(val torrentId: Long, val queueFiles: Boolean): DetailIntent()

    class SetSequentialIntent(val torrentId: Long, val sequential: Boolean): DetailIntent()

    // Only a no-argument constructor exists; the values are never assigned here
    class RenameFileIntent protected constructor(): DetailIntent() {

        var fileId: Long = 0
            private set

        lateinit var name: String
            private set
    }
}
