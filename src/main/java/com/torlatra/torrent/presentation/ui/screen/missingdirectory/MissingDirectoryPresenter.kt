package com.torlatra.torrent.presentation.ui.screen.missingdirectory

import com.torlatra.core.common.extension.andThenValue
import com.torlatra.torrent.destination.DestinationChanger
import com.torlatra.torrent.presentation.ui.base.mvi.StateViewModel
import com.torlatra.torrent.presentation.ui.screen.missingdirectory.mvi.MissingDirectoryAction
import com.torlatra.torrent.presentation.ui.screen.missingdirectory.mvi.MissingDirectoryEffect
import com.torlatra.torrent.presentation.ui.screen.missingdirectory.mvi.MissingDirectoryViewState
import io.reactivex.Observable

/**
 * Path updates and destination results become actions. Actions change state only through
 * reduceState.
 */
class MissingDirectoryPresenter(
    private val interactor: DestinationChanger
) : StateViewModel<MissingDirectoryViewState, MissingDirectoryEffect, MissingDirectoryAction>(
    MissingDirectoryViewState()
) {

    override fun reduceState(oldState: MissingDirectoryViewState, action: MissingDirectoryAction): MissingDirectoryViewState =
        when (action) {
            is MissingDirectoryAction.SetPath -> oldState.copy(path = action.value)
            is MissingDirectoryAction.ChangeDirectory -> oldState.copy(
                newPath = action.newPath,
                haveItemsAfterMovingFirst = true
            )
            // Leaves path and newPath unchanged and only asks the dialog to close.
            MissingDirectoryAction.ClearPath -> oldState.copy(
                itemsMoved = true
            )
        }

    override fun mapIntent(state: MissingDirectoryViewState, intent: MissingDirectoryEffect) =
        when (intent) {
            MissingDirectoryEffect.Dismiss -> {
                // The moving flag is set before the path and destination streams are registered.
                interactor.isMoving = true
                // Registered under the Dismiss class. Path updates become SetPath, and each
                // changeDestination result becomes a select or cancel action.
                Observable.merge(
                    interactor.observeDestinationFolder().map(PathChangedMapper),
                    interactor.changeDestination().map(ResultToActionMapper)
                ).asFlowSource(MissingDirectoryEffect.Dismiss::class)
            }
            MissingDirectoryEffect.Confirm -> {
                // Finishes with ClearPath, so the dialog dismisses after the other downloads
                // are moved.
                interactor.moveOtherDownloads().andThenValue(CancelActionProvider)
            }
        }

}
