package com.torlatra.torrent.presentation.ui.screen.missingdirectory

import com.torlatra.torrent.presentation.ui.screen.missingdirectory.model.MissingDirectoryAction

/**
 * Supplies CancelAction as the value emitted after moving other downloads completes.
 */
object CancelActionProvider : () -> MissingDirectoryAction.CancelAction {
    override fun invoke(): MissingDirectoryAction.CancelAction = MissingDirectoryAction.CancelAction
}
