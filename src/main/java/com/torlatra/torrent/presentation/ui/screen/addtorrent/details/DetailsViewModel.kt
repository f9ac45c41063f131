/*
 * Backs the add-torrent details screen by turning screen effects into streams of actions from
 * TorrentInfoUseCase and folding each action into AddTorrentDetailsViewState. mapIntent maps each
 * effect to an Observable of actions, and reduceState copies the old state with only the fields
 * that action carries. The ConfirmClicked branch merges every detail stream: destination, sizes,
 * file counts, date, comment and storage list. storageItems is shared between two of those
 * streams, so observeDestinations rebuilds it and the updateComment mapping reads it. Each
 * selected-size emission dispatches DismissClicked, which re-reads the size flags.
 */
package com.torlatra.torrent.presentation.ui.screen.addtorrent.details

import com.torlatra.core.common.extension.justObservable
import com.torlatra.core.common.util.StorageUtils
import com.torlatra.torrent.callbacks.FileSystemModel
import com.torlatra.torrent.callbacks.addInternalDirectory
import com.torlatra.torrent.format.SizeFormatter
import com.torlatra.torrent.presentation.ui.base.mvi.StateViewModel
import com.torlatra.torrent.presentation.ui.screen.addtorrent.details.model.AddTorrentDetailsAction
import com.torlatra.torrent.presentation.ui.screen.addtorrent.details.model.AddTorrentDetailsEffect
import com.torlatra.torrent.presentation.ui.screen.addtorrent.details.model.AddTorrentDetailsViewState
import com.torlatra.torrent.usecase.info.TorrentInfoUseCase
import io.reactivex.Observable

class DetailsViewModel(
    private val interactor: TorrentInfoUseCase,
    private val internalStoragePath: String?
) : StateViewModel<AddTorrentDetailsViewState, AddTorrentDetailsEffect, AddTorrentDetailsAction>(
    AddTorrentDetailsViewState()
) {

    /**
     * Starts empty, so a destination matched before observeDestinations first emits resolves to a
     * null fileSystemModel.
     */
    private var storageItems = emptyList<FileSystemModel>()

    init {
        // Each add starts from the current default folder, which Settings may have changed since
        // the last add.
        interactor.resetDestination()
        // Runs the ConfirmClicked mapping at creation, so the detail streams are requested without
        // any user input.
        dispatch(AddTorrentDetailsEffect.ConfirmClicked)
    }

    override fun onCleared() {
        // Resetting again on clear keeps the destination picked on this screen from carrying over
        // to the next add.
        interactor.resetDestination()
        super.onCleared()
    }

    override fun mapIntent(
        state: AddTorrentDetailsViewState,
        intent: AddTorrentDetailsEffect
    ): Observable<out AddTorrentDetailsAction> =
        when (intent) {
            AddTorrentDetailsEffect.ConfirmClicked -> {
                StorageUtils.createDownloadDirectory()
                Observable.mergeArray<AddTorrentDetailsAction>(
                    interactor.updateComment().map {
                        AddTorrentDetailsAction.DestinationChanged(it,
                            try {
                                // firstOrNull returns the first item whose path is a substring of
                                // the destination. For example, with destination
                                // /storage/emulated/0/Download/a, an item /storage/emulated/0
                                // matches before a later one. A NullPointerException from
                                // getDestinationPath leaves fileSystemModel null instead of
                                // failing the merged stream.
                                storageItems.firstOrNull { interactor.getDestinationPath().contains(it.path) }
                            } catch (exc: NullPointerException) { null })
                    },
                    interactor.getSizeSubject().map {
                        // Dispatching from inside the map re-runs the DismissClicked branch on
                        // every size change, so the error and unsupported flags follow the current
                        // selection.
                        dispatch(AddTorrentDetailsEffect.DismissClicked)
                        AddTorrentDetailsAction.SelectedSizeChanged(SizeFormatter.formatSize(it, 3))
                    },
                    interactor.observeTotalBytes()
                        .map { torrentSize -> AddTorrentDetailsAction.TotalSizeChanged(torrentSize) },
                    interactor.getFileCountSubject()
                        .map { selected -> AddTorrentDetailsAction.SelectedFilesCountChanged(selected) },
                    interactor.countFiles()
                        .map { all -> AddTorrentDetailsAction.AllFilesCountChanged(all) },
                    interactor.observeDate().map { action -> AddTorrentDetailsAction.CreatedDateChanged(action) },
                    interactor.observeComment().map { action -> AddTorrentDetailsAction.CommentChanged(action) },
                    interactor.observeDestinations().map { storage ->

                        storageItems = buildList {
                            // The internal directory goes first, so it wins firstOrNull whenever
                            // its path also appears in the destination.
                            addInternalDirectory(internalStoragePath)
                            addAll(storage)
                        }

                        AddTorrentDetailsAction.FileSystemModelChanged(
                            storageItems.firstOrNull { interactor.getDestinationPath().contains(it.path) })
                    }
                )
            }
            is AddTorrentDetailsEffect.ShowSizeError -> {
                // The state flag changes at once through justObservable, while the interactor call
                // runs in the same merged stream.
                Observable.merge<AddTorrentDetailsAction>(
                    AddTorrentDetailsAction.SequentialChanged(intent.sizeError).justObservable(),
                    interactor.setSequential(intent.sizeError).toObservable()
                )
            }
            is AddTorrentDetailsEffect.ShowUnsupportedSize -> {
                // Same pattern as the sequential case: the queue flag updates immediately and
                // setSelectedFilesOnly runs alongside it.
                Observable.merge<AddTorrentDetailsAction>(
                    AddTorrentDetailsAction.QueueChanged(intent.unsupportedSize).justObservable(),
                    interactor.setSelectedFilesOnly(intent.unsupportedSize).toObservable()
                )
            }
            AddTorrentDetailsEffect.DismissClicked -> {
                interactor.observeSizeInformation().map {
                    // The first argument carries isErrorSize and the second isUnsupportedFileSize,
                    // despite the parameter names sequential and queue.
                    AddTorrentDetailsAction.SequentialAndQueueChanged(it.isErrorSize, it.isUnsupportedFileSize)
                }
            }
        }

    /**
     * Every action replaces only its own fields, so actions from different streams can arrive in
     * any order without overwriting one another. SequentialAndQueueChanged writes isErrorSize and
     * isUnsupportedFileSize, not isSequential and isQueue.
     */
    override fun reduceState(
        oldState: AddTorrentDetailsViewState,
        action: AddTorrentDetailsAction
    ): AddTorrentDetailsViewState =
        when (action) {
            is AddTorrentDetailsAction.CommentChanged -> oldState.copy(comment = action.value)
            is AddTorrentDetailsAction.CreatedDateChanged -> oldState.copy(createdDate = action.value)
            is AddTorrentDetailsAction.DestinationChanged -> oldState.copy(
                destinationFolder = action.destinationFolder,
                fileSystemModel = action.fileSystemModel
            )
            is AddTorrentDetailsAction.FileSystemModelChanged -> oldState.copy(fileSystemModel = action.model)
            is AddTorrentDetailsAction.SelectedFilesCountChanged -> oldState.copy(selectedFilesCount = action.count)
            is AddTorrentDetailsAction.AllFilesCountChanged -> oldState.copy(allFilesCount = action.count)
            is AddTorrentDetailsAction.TotalSizeChanged -> oldState.copy(totalSize = action.value)
            is AddTorrentDetailsAction.SelectedSizeChanged -> oldState.copy(selectedSize = action.value)
            is AddTorrentDetailsAction.QueueChanged -> oldState.copy(isQueue = action.queue)
            is AddTorrentDetailsAction.SequentialChanged -> oldState.copy(isSequential = action.sequential)
            is AddTorrentDetailsAction.SequentialAndQueueChanged -> oldState.copy(
                isErrorSize = action.sequential,
                isUnsupportedFileSize = action.queue
            )
        }
}
