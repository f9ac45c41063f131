/*
 * Drives the add-torrent screen as an MVI view model. mapIntent turns each intent into a stream of
 * actions built from AddTorrentMainInteractor calls. reduceState folds every action into
 * AddTorrentState, and createSubscription may also turn it into a one-off AddTorrentEffect. Load
 * saves the torrent URI and listens for torrent names, and each name re-enters the pipeline as an
 * AddTorrent intent that runs the add check. StartTorrent maps the interactor's start result to
 * success or a specific failure, and reads extra details only for the failures that report them.
 */
package com.torlatra.torrent.addtorrent

import com.torlatra.core.common.extension.andThenValue
import com.torlatra.torrent.add.AddTorrentResult
import com.torlatra.torrent.addtorrent.contract.AddTorrentAction
import com.torlatra.torrent.addtorrent.contract.AddTorrentAction.Empty
import com.torlatra.torrent.addtorrent.contract.AddTorrentAction.Loading
import com.torlatra.torrent.addtorrent.contract.AddTorrentAction.NameLoaded
import com.torlatra.torrent.addtorrent.contract.AddTorrentAction.NoFilesSelected
import com.torlatra.torrent.addtorrent.contract.AddTorrentAction.NotEnoughFreeSpace
import com.torlatra.torrent.addtorrent.contract.AddTorrentAction.NotHavePermissionToWrite
import com.torlatra.torrent.addtorrent.contract.AddTorrentAction.NotSupportedFileSize
import com.torlatra.torrent.addtorrent.contract.AddTorrentAction.NotSupportedFileSizeAndNotEnoughFreeSpace
import com.torlatra.torrent.addtorrent.contract.AddTorrentAction.PathToWriteUnavailable
import com.torlatra.torrent.addtorrent.contract.AddTorrentAction.TorrentAdded
import com.torlatra.torrent.addtorrent.contract.AddTorrentAction.TorrentAlreadyDownloaded
import com.torlatra.torrent.addtorrent.contract.AddTorrentAction.TorrentIdAndName
import com.torlatra.torrent.addtorrent.contract.AddTorrentAction.TorrentNotAdded
import com.torlatra.torrent.addtorrent.contract.AddTorrentAction.TorrentStarted
import com.torlatra.torrent.addtorrent.contract.AddTorrentEffect
import com.torlatra.torrent.addtorrent.contract.AddTorrentEffect.ShowNoFilesSelected
import com.torlatra.torrent.addtorrent.contract.AddTorrentEffect.ShowNotEnoughFreeSpace
import com.torlatra.torrent.addtorrent.contract.AddTorrentEffect.ShowNotHavePermissionToWrite
import com.torlatra.torrent.addtorrent.contract.AddTorrentEffect.ShowNotSupportedFileSize
import com.torlatra.torrent.addtorrent.contract.AddTorrentEffect.ShowNotSupportedFileSizeAndNotEnoughFreeSpace
import com.torlatra.torrent.addtorrent.contract.AddTorrentEffect.ShowPathToWriteUnavailable
import com.torlatra.torrent.addtorrent.contract.AddTorrentEffect.ShowTorrentAdded
import com.torlatra.torrent.addtorrent.contract.AddTorrentEffect.ShowTorrentAlreadyDownloaded
import com.torlatra.torrent.addtorrent.contract.AddTorrentEffect.ShowTorrentNotAdded
import com.torlatra.torrent.addtorrent.contract.AddTorrentIntent
import com.torlatra.torrent.addtorrent.contract.AddTorrentIntent.AddTorrent
import com.torlatra.torrent.addtorrent.contract.AddTorrentIntent.Load
import com.torlatra.torrent.addtorrent.contract.AddTorrentIntent.ObserveTorrentIdAndName
import com.torlatra.torrent.addtorrent.contract.AddTorrentIntent.StartTorrent
import com.torlatra.torrent.addtorrent.contract.AddTorrentState
import com.torlatra.torrent.addtorrent.main.AddTorrentMainInteractor
import com.torlatra.torrent.addtorrent.main.StartResult
import com.torlatra.torrent.presentation.ui.base.mvi.MviViewModel
import io.reactivex.Observable

/**
 * Starts from a default AddTorrentState, so isLoading and isStarted hold their defaults until an
 * action changes them.
 */
class AddTorrentMainViewModel(
    private val interactor: AddTorrentMainInteractor
) : MviViewModel<AddTorrentIntent, AddTorrentAction, AddTorrentState, AddTorrentEffect>(
    AddTorrentState()
) {

    /**
     * Handles each intent with its own interactor call; the result is mapped onto AddTorrentAction
     * values that the base class passes on to reduceState and createSubscription.
     */
    override fun mapIntent(state: AddTorrentState, intent: AddTorrentIntent): Observable<AddTorrentAction> {
        return when (intent) {
            is Load -> {
                // andThenValue turns the save call into an action stream carrying Empty, so it can
                // be merged with the name stream below.
                val loadSavedTorrentUri = interactor.saveTorrentUri()
                    .andThenValue { Empty }

                // Each emitted name gives two things: a NameLoaded action for the state and a
                // separate AddTorrent intent.
                val observeAddedTorrent = interactor.observeTorrentName()
                    .map {
                        // every loaded name also triggers the add check
                        val addTorrent = AddTorrent(it)
                        // The dispatched intent keeps the name, so a TorrentAlreadyDownloaded
                        // result from the check can report which torrent it was.
                        dispatch(addTorrent)
                        NameLoaded(it)
                    }

                // Merging runs the URI save and the name observation side by side, and their
                // actions are emitted as each arrives.
                Observable.merge(loadSavedTorrentUri, observeAddedTorrent)
                    .asFlowSource(Load::class)
            }
            is AddTorrent -> interactor.checkTorrent()
                .map {
                    // A when expression over the enum must be exhaustive, so a new
                    // AddTorrentResult value fails to compile until it is mapped here.
                    when (it) {
                        AddTorrentResult.TORRENT_ADDED -> TorrentAdded
                        AddTorrentResult.TORRENT_NOT_ADDED -> TorrentNotAdded
                        // Only this outcome carries data, the name taken from the AddTorrent
                        // intent.
                        AddTorrentResult.TORRENT_ALREADY_DOWNLOADED -> TorrentAlreadyDownloaded(intent.name)
                    }
                }
            is StartTorrent -> interactor.startTorrent(intent.value)
                .map {
                    // Each StartResult picks one action. The onErrorReturnItem below turns any
                    // error, from startTorrent or from the getters called here, into
                    // TorrentNotAdded, which clears isLoading and shows ShowTorrentNotAdded.
                    when (it) {
                        StartResult.TORRENT_STARTED -> TorrentStarted
                        StartResult.PATH_TO_WRITE_UNAVAILABLE -> {
                            // The folder is read only on this failure path, when the result
                            // arrives, so the message shows the folder in use at that moment.
                            val path = interactor.getDestinationFolder()
                            PathToWriteUnavailable(path)
                        }
                        StartResult.NOT_HAVE_PERMISSION_TO_WRITE -> NotHavePermissionToWrite
                        StartResult.NO_FILES_SELECTED -> NoFilesSelected
                        StartResult.NOT_SUPPORTED_FILE_SIZE -> NotSupportedFileSize
                        StartResult.NOT_ENOUGH_FREE_SPACE -> {
                            // For example, 500 MB free with 2 GB selected gives
                            // NotEnoughFreeSpace(500 MB, 2 GB), and createSubscription passes both
                            // numbers on to ShowNotEnoughFreeSpace.
                            val freeSpace = interactor.getFreeSpaceInfo().freeBytes
                            val selectedBytes = interactor.getSelectedBytes()
                            NotEnoughFreeSpace(freeSpace, selectedBytes)
                        }
                        // Same figures as the branch above, for the case where file size and free
                        // space both fail.
                        StartResult.NOT_SUPPORTED_FILE_SIZE_AND_NOT_ENOUGH_FREE_SPACE -> {
                            val freeSpace = interactor.getFreeSpaceInfo().freeBytes
                            val selectedBytes = interactor.getSelectedBytes()
                            NotSupportedFileSizeAndNotEnoughFreeSpace(freeSpace, selectedBytes)
                        }
                    }
                }
                .onErrorReturnItem(TorrentNotAdded)
            is ObserveTorrentIdAndName -> interactor.observeTorrentIdAndName()
                .map { TorrentIdAndName(it) }
        }
    }

    /**
     * Turns an action into an effect, or defers to the base class. TorrentAdded, TorrentStarted,
     * NameLoaded and Loading are not matched here and reach super.
     */
    override fun createSubscription(action: AddTorrentAction, state: AddTorrentState): AddTorrentEffect? {
        return when {
            // The Empty action becomes AddTorrentEffect.Empty, a different type with the same
            // short name.
            action == Empty -> AddTorrentEffect.Empty
            action == TorrentNotAdded -> ShowTorrentNotAdded
            action is TorrentAlreadyDownloaded -> ShowTorrentAlreadyDownloaded(action.name)
            action is PathToWriteUnavailable -> ShowPathToWriteUnavailable(action.path)
            action == NotHavePermissionToWrite -> ShowNotHavePermissionToWrite
            action == NoFilesSelected -> ShowNoFilesSelected
            action == NotSupportedFileSize -> ShowNotSupportedFileSize
            action is NotEnoughFreeSpace -> ShowNotEnoughFreeSpace(action.freeSpace, action.selectedBytes)
            action is NotSupportedFileSizeAndNotEnoughFreeSpace -> ShowNotSupportedFileSizeAndNotEnoughFreeSpace(
                action.freeSpace,
                action.selectedBytes
            )
            // The added-torrent message comes from TorrentIdAndName, not from TorrentAdded, so it
            // needs ObserveTorrentIdAndName to have been dispatched.
            action is TorrentIdAndName -> ShowTorrentAdded(action.idAndName)
            else -> super.createSubscription(action, state)
        }
    }

    /**
     * Keeps state changes to flags and the name, and passes every other action to the base
     * reducer.
     */
    override fun reduceState(oldState: AddTorrentState, action: AddTorrentAction): AddTorrentState {
        return when {
            // Loading is not produced by mapIntent in this class, yet it is the only action
            // handled here that sets isLoading to true.
            action == Loading -> oldState.copy(
                isLoading = true
            )
            action is NameLoaded -> oldState.copy(
                torrentName = action.name
            )
            // Every terminal add or start outcome except TorrentStarted only clears isLoading, so
            // the screen stays on the not-started state.
            action == TorrentAdded ||
                action == TorrentNotAdded ||
                action is TorrentAlreadyDownloaded ||
                action == NoFilesSelected ||
                action is PathToWriteUnavailable ||
                action == NotHavePermissionToWrite ||
                action == NotSupportedFileSize ||
                action is NotEnoughFreeSpace ||
                action is NotSupportedFileSizeAndNotEnoughFreeSpace -> oldState.copy(
                isLoading = false
            )
            // Only a successful start sets isStarted, along with clearing isLoading.
            action == TorrentStarted -> oldState.copy(
                isLoading = false,
                isStarted = true
            )
            else -> super.reduceState(oldState, action)
        }
    }
}
