/*
 * A view model in MVI style turns FileManagerEffect intents into streams of FileManagerAction
 * through the interactor, folds those actions into FileManagerViewState, and maps some actions to
 * one-off FileManagerEvent values. Building it dispatches Dismiss, which subscribes to the current
 * directory, destination list and loading flag. OpenFile lists a path, finds its storage type
 * among the storages already held in state, and saves or restores list scroll positions for each
 * directory. After share, delete and folder-creation succeed, OpenFile is dispatched again so the
 * list refreshes.
 */
package com.torlatra.torrent.filemanager2

import android.os.Parcelable
import android.util.Log
import com.torlatra.core.common.extension.has
import com.torlatra.core.common.extension.justObservable
import com.torlatra.core.common.util.StorageUtils
import com.torlatra.torrent.callbacks.FileSystemModel
import com.torlatra.torrent.callbacks.StorageType
import com.torlatra.torrent.callbacks.StorageType.DEFAULT_FOLDER
import com.torlatra.torrent.callbacks.StorageType.INTERNAL_STORAGE
import com.torlatra.torrent.callbacks.StorageType.SD_CARD
import com.torlatra.torrent.callbacks.StorageType.USB_STORAGE
import com.torlatra.torrent.callbacks.addDefaultDirectory
import com.torlatra.torrent.callbacks.addDownloadFolder
import com.torlatra.torrent.callbacks.addInternalDirectory
import com.torlatra.torrent.filemanager.FileManagerInteractor
import com.torlatra.torrent.filemanager.state.FileManagerAction
import com.torlatra.torrent.filemanager.state.FileManagerAction.*
import com.torlatra.torrent.filemanager.state.FileManagerEffect
import com.torlatra.torrent.filemanager.state.FileManagerEffect.*
import com.torlatra.torrent.filemanager.state.FileManagerEvent
import com.torlatra.torrent.filemanager.state.FileManagerViewState
import com.torlatra.torrent.presentation.ui.base.mvi.MviViewModel
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * internalStoragePath may be null and is passed as is to addInternalDirectory when the storage
 * list is built.
 */
class FileManagerViewModel(
    private val interactor: FileManagerInteractor,
    private val internalStoragePath: String?,
) : MviViewModel<FileManagerEffect, FileManagerAction, FileManagerViewState, FileManagerEvent>(
    FileManagerViewState()
) {

    // Saved list scroll positions, keyed by directory path
    private val scrollStates = mutableMapOf<String, Parcelable?>()

    init {
        // Dispatched on construction so the long-lived interactor streams in the Dismiss branch of
        // mapIntent start before any user intent arrives.
        dispatch(FileManagerEffect.Dismiss)
    }

    private fun findStorageType(path: String, storages: List<FileSystemModel>): StorageType {
        // This is the first SD card or USB entry for which path.has(entry.path) holds. Its order
        // in storages decides which one wins when several match.
        val sdOrUsb = storages.find { path.has(it.path) && (it.type == SD_CARD || it.type == USB_STORAGE) }

        // The default directory is checked before the SD/USB match, so it resolves to DEFAULT_FOLDER
        // whenever such an entry exists. With no match, the result falls back to DEFAULT_FOLDER.
        return when {
            path == interactor.defaultDirectory -> storages.find { it.type == DEFAULT_FOLDER }?.type
            // With no SD or USB match, the INTERNAL_STORAGE entry is used. If the list has none,
            // the null also ends in DEFAULT_FOLDER.
            sdOrUsb == null -> storages.find { it.type == INTERNAL_STORAGE }?.type
            else -> sdOrUsb.type
        } ?: DEFAULT_FOLDER
    }

    private fun getScrollState(path: String): Parcelable? = scrollStates[path]

    /**
     * The scroll state travels in the intent's thumbnail field. Opening a directory drops the
     * entry saved for the current directory. Opening any other non-empty path saves the thumbnail
     * under the current directory.
     */
    private fun updateScrollState(currentDirectoryItem: String, intent: FileManagerEffect.OpenFile) {
        if (intent.isDirectory) {
            scrollStates.remove(currentDirectoryItem)
        } else if (intent.path.isNotEmpty() && currentDirectoryItem != intent.path) {
            scrollStates[currentDirectoryItem] = intent.thumbnail
        }
    }

    override fun onCleared() {
        // The interactor selection is cleared before the base class tears down.
        interactor.clearSelection()
        super.onCleared()
    }

    override fun mapIntent(state: FileManagerViewState, intent: FileManagerEffect): Observable<out FileManagerAction> =
        when (intent) {
            Dismiss -> Observable.merge(
                interactor.observeCurrentDirectory().map(PathChangeMapper),
                interactor.observeDestinations().map {
                    StoragesLoaded(
                        mutableListOf<FileSystemModel>()
                            .apply {
                                addDefaultDirectory(interactor.defaultDirectory)
                                addInternalDirectory(internalStoragePath)
                                addDownloadFolder(interactor.externalStoragePath)
                                addAll(it)
                            }
                    )
                },
                interactor.observeLoading().map(FolderVisibilityMapper),
            )

            is OpenFile -> {
                val currentPath = interactor.currentPath
                // getParentPath returning null means intent.path itself is the directory used for
                // scroll lookup and storage type.
                val resolved = FileManagerInteractor.getParentPath(intent.path) ?: intent.path

                updateScrollState(currentPath, intent)

                // Read after updateScrollState, so if resolved equals currentPath and the intent
                // is a directory, the entry just removed gives null.
                val parcelable = getScrollState(resolved)

                Log.d("FileManagerFrag", "GetDirectoryItems: $currentPath | $resolved")

                // Two streams run side by side. One lists the files and builds Filtered. The other
                // decides whether a saved scroll position is sent.
                Observable.merge(
                    interactor.listFiles(intent.path, intent.name ?: "", intent.isDirectory).map {

                        Log.d("FileManagerFrag", "GetDirectoryItems: ${it.size}")

                        Filtered(
                            it,
                            intent.name ?: "",
                            findStorageType(
                                if (intent.isDirectory) {
                                    resolved
                                } else {
                                    intent.path
                                },
                                state.storages
                            ),
                            interactor.hasSelection(),
                        )
                    },
                    // Restore the saved scroll position when coming back to a directory
                    when {
                        // Hidden intents send SelectionChanged(null), which createSubscription
                        // turns into ResultReceived(null).
                        intent.isHidden -> SelectionChanged(null).justObservable()
                        // && binds tighter than ||. The base mapping is used when nothing is
                        // saved, when resolved is the current directory, or when the current path
                        // is reopened as a read-only non-directory.
                        parcelable == null || currentPath == resolved || intent.path == currentPath && !intent.isDirectory && intent.isReadOnly -> super.mapIntent(
                            state,
                            intent
                        )

                        else -> SelectionChanged(
                            parcelable
                        ).justObservable()
                    },
                )
            }

            is ShareFile -> interactor.toggleSelection(intent.file.path)
                .doOnComplete { dispatch(OpenFile(path = state.currentDirectory, name = state.filterQuery)) }
                .toObservable()

            is DeleteFile -> interactor.deleteFile(intent.file.path).doOnComplete {
                // This uses the state captured when the intent arrived, so the list reloads with
                // the directory and filter shown at delete time.
                dispatch(
                    OpenFile(
                        path = state.currentDirectory,
                        name = state.filterQuery
                    )
                )
            }.toObservable()

            // Rename is emitted only after saveSelection completes, and createSubscription maps it
            // to Destroyed.
            Finish -> interactor.saveSelection().andThen(Rename.justObservable())

            // A readable directory leads to Delete and the Created event. An unreadable one leads
            // to Paste and Stopped.
            ShowMessage -> interactor.isCurrentDirectoryReadable().map(SwitchActionMapper)

            // True leads to Copy and the Started event. False leads to Paste and Stopped.
            Exit -> interactor.setCurrentDirectoryAsDefault().map(VisibilityActionMapper)

            is ShowDialog -> interactor.createDirectory(intent.name).map {
                if (it) {
                    // The path is built by joining the current path and the new name with "/". For
                    // example, current "/a" and name "b" give "/a/b".
                    val folderPath = "${interactor.currentPath}/${intent.name}"

                    // This opens the new folder, with intent.icon passed as its thumbnail.
                    dispatch(OpenFile(path = folderPath, thumbnail = intent.icon))
                    Refresh
                } else {
                    // A failed create maps to NavigateUp, which becomes the Cancelled event.
                    NavigateUp
                }
            }
        }

    /**
     * Only the actions listed here produce an event. Every other action defers to the base class.
     */
    override fun createSubscription(action: FileManagerAction, state: FileManagerViewState): FileManagerEvent? =
        when (action) {
            is SelectionChanged -> FileManagerEvent.ResultReceived(action.selection)
            NavigateUp -> FileManagerEvent.Cancelled
            Paste -> FileManagerEvent.Stopped
            Copy -> FileManagerEvent.Started
            Delete -> FileManagerEvent.Created
            Rename -> FileManagerEvent.Destroyed
            else -> super.createSubscription(action, state)
        }

    override fun reduceState(oldState: FileManagerViewState, action: FileManagerAction): FileManagerViewState =
        when (action) {
            is Filtered -> oldState.copy(
                items = action.items,
                filterQuery = action.filterQuery,
                hasSelectedFiles = action.recursive,
                currentStorageType = action.currentStorageType,
            )

            is StoragesLoaded -> oldState.copy(storages = action.value)
            is DirectoryChanged -> oldState.copy(currentDirectory = action.value)
            // Select and Cancel come from the loading stream through FolderVisibilityMapper, so
            // isLoading mirrors interactor.observeLoading.
            Select -> oldState.copy(isLoading = true)
            Cancel -> oldState.copy(isLoading = false)
            else -> {
                // Any other action, Refresh among them, returns oldState unchanged after the base
                // class is called.
                super.reduceState(oldState, action)
                oldState
            }
        }

    private object FolderVisibilityMapper : Function<Boolean, FileManagerAction> {
        /**
         * These mappers are stateless singletons, so the same instance is reused across
         * subscriptions.
         */
        override fun apply(it: Boolean) = if (it) Select else Cancel
    }

    private object SwitchActionMapper : Function<Boolean, FileManagerAction> {
        override fun apply(it: Boolean) = if (it) Delete else Paste
    }

    private object VisibilityActionMapper : Function<Boolean, FileManagerAction> {
        override fun apply(it: Boolean) = if (it) Copy else Paste
    }

    private object PathChangeMapper : Function<String, DirectoryChanged> {
        override fun apply(it: String): DirectoryChanged {
            // Runs for every directory emission, before the path is wrapped in DirectoryChanged.
            StorageUtils.createDownloadDirectory()
            return DirectoryChanged(it)
        }
    }
}
