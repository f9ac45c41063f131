/*
 * Reads and changes the selected flag on the download files held in TorrentFilesState, with each
 * step wrapped in an Rx source that runs on subscribe. Rows for the UI come from toFileItems.
 * Changes are written straight onto the shared file objects, so callers must subscribe to
 * observeFileItems again to see them.
 */
package com.torlatra.torrent.usecase.files

import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.FileItem
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.hasFile
import io.reactivex.Completable
import io.reactivex.Observable

class FileSelectionUseCase(
    private val newTorrentRepository: TorrentFilesState
) {
    fun observeFileItems(): Observable<List<FileItem>> =
        Observable.fromCallable {
            // A null files list gives an empty list; while files is set, torrent must be non-null
            // or the !! throws.
            newTorrentRepository.files?.toFileItems(
                downloadInfo = newTorrentRepository.torrent!!
            ).orEmpty()
        }

    fun setAllFilesSelected(value: Boolean): Completable =
        Completable.fromAction {
            newTorrentRepository.files?.let { files ->
                files.indices.forEach { index ->
                    if (!files[index].isSizeUnknown) {
                        files[index].isSelected = value
                    }
                }
            }
        }

    fun observeAllSelected(): Observable<Boolean> =
        Observable.fromCallable {
            // A null files list counts as not all selected.
            newTorrentRepository.files?.all { it.isSizeUnknown || it.isSelected } == true
        }

    fun toggleFileSelection(file: FileItem.TorrentFile): Completable =
        Completable.fromAction {
            // Flips the flag at that index; a null files list does nothing.
            newTorrentRepository.files?.get(file.index)?.isSelected =
                newTorrentRepository.files?.get(file.index)?.isSelected == false
        }

    fun setFolderSelection(folder: FileItem.Folder, items: List<FileItem>): Completable = Completable.fromAction {
        newTorrentRepository.files?.let { files ->
            val filesContainedInFolder = items.filter { item ->
                folder.hasFile(item)
            }
            filesContainedInFolder.forEach { item ->
                files[(item as FileItem.TorrentFile).index].isSelected = !folder.isChecked
            }
        }
    }
}
