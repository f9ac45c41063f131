package com.torlatra.torrent.presentation.ui.screen.missingdirectory

import com.torlatra.torrent.presentation.ui.screen.missingdirectory.mvi.MissingDirectoryAction
import io.reactivex.functions.Function

/**
 * Wraps each observed destination path unchanged in a SetPath.
 */
object PathChangedMapper : Function<String, MissingDirectoryAction.SetPath> {
    override fun apply(path: String): MissingDirectoryAction.SetPath =
        MissingDirectoryAction.SetPath(path)
}
