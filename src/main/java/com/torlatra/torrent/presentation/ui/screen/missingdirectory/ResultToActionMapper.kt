package com.torlatra.torrent.presentation.ui.screen.missingdirectory

import com.torlatra.torrent.presentation.ui.screen.missingdirectory.mvi.MissingDirectoryAction
import io.reactivex.functions.Function

/**
 * The Boolean says whether a destination was chosen. The String holds that path.
 */
object ResultToActionMapper : Function<Pair<Boolean, String>, MissingDirectoryAction> {
    override fun apply(param: Pair<Boolean, String>): MissingDirectoryAction =
        if (param.first)
            /**
             * Leads to haveItemsAfterMovingFirst being set, which offers the path for the other downloads.
             */
            MissingDirectoryAction.ChangeDirectory(param.second)
        else
            MissingDirectoryAction.ClearPath
}
