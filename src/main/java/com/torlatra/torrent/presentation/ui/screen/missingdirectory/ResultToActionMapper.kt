package com.torlatra.torrent.presentation.ui.screen.missingdirectory

import com.torlatra.torrent.presentation.ui.screen.missingdirectory.model.MissingDirectoryAction
import g.b.l.d

/**
 * The Boolean says whether a destination was chosen. The String holds that path.
 */
object ResultToActionMapper : d<Pair<Boolean, String>, MissingDirectoryAction> {
    override fun apply(param: Pair<Boolean, String>): MissingDirectoryAction =
        if (param.first)
            /**
             * Leads to showApplyDialog being set, which offers the path for the other downloads.
             */
            MissingDirectoryAction.SelectDestinationAction(param.second)
        else
            MissingDirectoryAction.CancelAction
}
