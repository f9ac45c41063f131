/*
 * Holds the add-files screen state and turns its intents into calls on FileSelectionUseCase. A
 * load subscribes to two use-case streams whose values become actions, and reduceState folds each
 * action into a new state one field at a time. Each toggle intent runs a Completable on the use
 * case and then dispatches a load again. Loading starts from the init block as soon as the view
 * model is built.
 */
package com.torlatra.torrent.addfiles

import com.torlatra.torrent.addfiles.state.AddTorrentFilesAction
import com.torlatra.torrent.addfiles.state.AddTorrentFilesIntent
import com.torlatra.torrent.addfiles.state.AddTorrentFilesState
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.FileItem
import com.torlatra.torrent.presentation.ui.base.mvi.StateViewModel
import com.torlatra.torrent.usecase.files.FileSelectionUseCase
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.functions.Function

class AddTorrentFilesViewModel(
    private val interactor: FileSelectionUseCase
) : StateViewModel<AddTorrentFilesState, AddTorrentFilesIntent, AddTorrentFilesAction>(AddTorrentFilesState()) {

    init {
        dispatch(AddTorrentFilesIntent.LoadFilesIntent)
    }

    /**
     * Named mapper objects turn use-case values into actions: a list of file items here, a boolean
     * flag below.
     */
    private object FilesLoadedMapper : Function<List<FileItem>, AddTorrentFilesAction.FilesLoadedAction> {
        override fun apply(t: List<FileItem>): AddTorrentFilesAction.FilesLoadedAction {
            return AddTorrentFilesAction.FilesLoadedAction(t)
        }
    }

    private object AllSelectedMapper : Function<Boolean, AddTorrentFilesAction.AllSelectedAction> {
        override fun apply(t: Boolean): AddTorrentFilesAction.AllSelectedAction {
            return AddTorrentFilesAction.AllSelectedAction(t)
        }
    }

    override fun mapIntent(
        state: AddTorrentFilesState,
        intent: AddTorrentFilesIntent
    ): Observable<AddTorrentFilesAction> {
        // After each change the files and the selection are loaded again
        return when (intent) {
            // The two streams are merged, so file lists and all-selected flags arrive as separate
            // actions in whatever order they are emitted. Each action updates only its own field.
            AddTorrentFilesIntent.LoadFilesIntent -> {
                Observable.merge(
                    interactor.observeFileItems().map(FilesLoadedMapper),
                    interactor.observeAllSelected().map(AllSelectedMapper)
                )
            }
            is AddTorrentFilesIntent.ToggleFileIntent -> {
                // The Completable emits no actions itself. The follow-up source only dispatches a
                // load, and the refreshed data returns through that load's actions.
                interactor
                    .toggleFileSelection(intent.file)
                    .andThen(CompletableSource { dispatch(AddTorrentFilesIntent.LoadFilesIntent) })
                    .toObservable()
            }
            is AddTorrentFilesIntent.ToggleFolderIntent -> {
                // The folder is toggled against the current state's file list, so the use case
                // works on the items as they were last rendered.
                interactor
                    .setFolderSelection(intent.folder, state.files)
                    .andThen(CompletableSource { dispatch(AddTorrentFilesIntent.LoadFilesIntent) })
                    .toObservable()
            }
            is AddTorrentFilesIntent.ToggleAllIntent -> {
                interactor
                    .setAllFilesSelected(intent.allSelected)
                    .andThen(CompletableSource { dispatch(AddTorrentFilesIntent.LoadFilesIntent) })
                    .toObservable()
            }
        }
    }

    override fun reduceState(
        oldState: AddTorrentFilesState,
        action: AddTorrentFilesAction
    ): AddTorrentFilesState {
        // copy keeps every other field, so a flag update leaves the last file list in place, and a
        // list update leaves the flag in place.
        return when (action) {
            is AddTorrentFilesAction.FilesLoadedAction -> oldState.copy(files = action.files)
            is AddTorrentFilesAction.AllSelectedAction -> oldState.copy(allSelected = action.allSelected)
        }
    }
}
