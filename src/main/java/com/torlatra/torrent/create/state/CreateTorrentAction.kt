/*
 * Commands for torrent creation: Cancel is a singleton, while Start carries the source File, an
 * Int piece length and string settings.
 */
package com.torlatra.torrent.create.state

import java.io.File

sealed class CreateTorrentAction {
    object Cancel : CreateTorrentAction()
    class Start(
        val files: File,
        val pieceLength: Int,
        val httpSeed: String,
        val trackers: String,
        val comment: String
    ) :
        CreateTorrentAction()
}
