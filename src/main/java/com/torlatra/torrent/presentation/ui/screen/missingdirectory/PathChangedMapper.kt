package com.torlatra.torrent.presentation.ui.screen.missingdirectory

import com.torlatra.torrent.presentation.ui.screen.missingdirectory.model.MissingDirectoryAction
import g.b.l.d

/**
 * Wraps each observed destination path unchanged in a ChangePathAction.
 */
object PathChangedMapper : d<String, MissingDirectoryAction.ChangePathAction> {
    override fun apply(path: String): MissingDirectoryAction.ChangePathAction =
        MissingDirectoryAction.ChangePathAction(path)
}
