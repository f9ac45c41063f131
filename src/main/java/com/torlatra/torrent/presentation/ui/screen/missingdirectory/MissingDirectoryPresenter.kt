package com.torlatra.torrent.presentation.ui.screen.missingdirectory

import com.torlatra.core.common.extension.andThenValue
import com.torlatra.torrent.destination.DestinationChanger
import com.torlatra.torrent.presentation.ui.base.mvi.MviViewModel
import com.torlatra.torrent.presentation.ui.screen.missingdirectory.model.MissingDirectoryAction
import com.torlatra.torrent.presentation.ui.screen.missingdirectory.model.MissingDirectoryIntent
import com.torlatra.torrent.presentation.ui.screen.missingdirectory.model.MissingDirectoryState
import g.b.e_2

/**
 * Path updates and destination results become actions. Actions change state only through
 * reduceState.
 */
class MissingDirectoryPresenter(
    private val interactor: DestinationChanger
) : MviViewModel<MissingDirectoryState, MissingDirectoryIntent, MissingDirectoryAction>(
    MissingDirectoryState()
) {

    override fun reduceState(oldState: MissingDirectoryState, action: MissingDirectoryAction): MissingDirectoryState =
        when (action) {
            is MissingDirectoryAction.ChangePathAction -> oldState.copy(path = action.path)
            is MissingDirectoryAction.SelectDestinationAction -> oldState.copy(
                selectedPath = action.path,
                showApplyDialog = true
            )
            // Leaves path and selectedPath unchanged and only asks the dialog to close.
            MissingDirectoryAction.CancelAction -> oldState.copy(
                shouldDismiss = true
            )
        }

    override fun mapIntent(state: MissingDirectoryState, intent: MissingDirectoryIntent) =
        when (intent) {
            MissingDirectoryIntent.Init -> {
                // The moving flag is set before the path and destination streams are registered.
                interactor.setMoving(true)
                // Registered under the Init class. Path updates become ChangePathAction, and each
                // changeDestination result becomes a select or cancel action.
                registerIntent(
                    intentObservable = e_2.u(
                        interactor.observeDestinationFolder().t(PathChangedMapper),
                        interactor.changeDestination().t(ResultToActionMapper)
                    ),
                    intentClass = MissingDirectoryIntent.Init::class
                )
            }
            MissingDirectoryIntent.ApplyToOthers -> {
                // Finishes with CancelAction, so the dialog dismisses after the other downloads
                // are moved.
                interactor.moveOtherDownloads().andThenValue(CancelActionProvider)
            }
        }

}
