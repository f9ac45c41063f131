package com.torlatra.torrent.presentation.ui.screen.missingdirectory

import com.torlatra.torrent.presentation.ui.screen.missingdirectory.mvi.MissingDirectoryAction

/**
 * Supplies ClearPath as the value emitted after moving other downloads completes.
 */
object CancelActionProvider : () -> MissingDirectoryAction.ClearPath {
    override fun invoke(): MissingDirectoryAction.ClearPath = MissingDirectoryAction.ClearPath
}
