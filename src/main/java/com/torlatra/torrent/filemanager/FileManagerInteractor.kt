/*
 * Drives a file browser over the device file system. listFiles resolves a path, records it as the
 * current directory and builds adapter rows, while a list of checked file paths is kept for the
 * directory being shown. currentPath falls back to the stored download directory until a value is
 * pushed into currentDirectory, and listing a different directory drops the selection.
 * saveSelection hands the checked paths to the SearchStateHolder along with the download
 * directory. The two directory checks either store the current path as the download directory or
 * push it to the NameProvider's observed name. The fromAction and fromCallable wrappers do their
 * work only when subscribed.
 */
package com.torlatra.torrent.filemanager

import android.os.Environment
import com.torlatra.core.common.extension.deletePathFile
import com.torlatra.core.common.extension.getPathExtension
import com.torlatra.core.common.util.StorageUtils
import com.torlatra.core.common.util.setValueIfChanged
import com.torlatra.torrent.callbacks.FileSystemModel
import com.torlatra.torrent.callbacks.TorrentListProvider
import com.torlatra.torrent.format.SizeFormatter
import com.torlatra.torrent.naming.NameProvider
import com.torlatra.torrent.prefs.getDownloadDirectory
import com.torlatra.torrent.prefs.setDownloadDirectory
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import java.util.Locale

class FileManagerInteractor(
    private val showAllFiles: Boolean,
    private val repository: SearchStateHolder,
    private val changeDestinationRepository: NameProvider,
    private val storageProvider: TorrentListProvider
) {
    companion object {
        /**
         * The suffix match is case-sensitive, so "a.TORRENT" does not count.
         */
        private fun File.hasTorrentExtension(): Boolean = name.endsWith(".torrent")

        /**
         * Returns null for a path with no parent, such as "/" or a bare name like "x".
         */
        fun getParentPath(path: String): String? = File(path).parentFile?.path
    }

    private val TAG = FileManagerInteractor::class.java.simpleName

    /**
     * Holds the last listed directory; until a value is pushed, readers fall back to
     * defaultDirectory.
     */
    private val currentDirectory: BehaviorSubject<String> = BehaviorSubject.create()
    /**
     * Paths checked in the current listing. toggleSelection adds a path only when it is absent, so
     * it never adds the same path twice.
     */
    private val selectedPaths: MutableList<String> = mutableListOf()

    val defaultDirectory: String
        get() = getDownloadDirectory()

    val currentPath: String
        get() = currentDirectory.value ?: defaultDirectory

    /**
     * Built from the external storage root plus a fixed Download folder, independent of the stored
     * download directory.
     */
    val externalStoragePath: String
        get() = "${Environment.getExternalStorageDirectory().path}/Download"

    fun observeDestinations(): Observable<List<FileSystemModel>> = storageProvider.observeTorrents()

    fun clearSelection() {
        selectedPaths.clear()
        currentDirectory.setValueIfChanged(defaultDirectory)
    }

    fun toggleSelection(path: String): Completable =
        Completable.fromAction {
            if (selectedPaths.contains(path)) {
                selectedPaths.remove(path)
            } else {
                selectedPaths.add(path)
            }
        }


    fun hasSelection(): Boolean = selectedPaths.isNotEmpty()

    /**
     * The selection is copied into a new list first, so later toggles do not change what
     * applyFilter received.
     */
    fun saveSelection(): Completable =
        Completable.fromAction {
            val selection = mutableListOf<String>()
            selection.addAll(selectedPaths)
            repository.applyFilter(getDownloadDirectory(), selection)
        }

    fun observeLoading(): Observable<Boolean> = repository.isLoading()

    /**
     * SELECT_DEFAULT: a writable current directory is stored as the default download folder.
     */
    fun isCurrentDirectoryReadable(): Observable<Boolean> {
        return Observable.fromCallable {
            val path = currentPath
            isReadablePath(path).also { if (it) setDownloadDirectory(path) }
        }
    }

    /**
     * Unlike isCurrentDirectoryReadable, this leaves the stored download directory alone and
     * pushes the path into the NameProvider's subject instead. It emits false when the path fails
     * the check.
     */
    fun setCurrentDirectoryAsDefault(): Observable<Boolean> {
        return Observable.fromCallable {
            val path = currentPath
            if (isReadablePath(path)) {
                changeDestinationRepository.observeName().setValueIfChanged(path)
                true
            } else {
                false
            }
        }
    }

    /**
     * mkdirs also creates missing parents for a nested name like "a/b". It returns false if the
     * directory already exists or cannot be made.
     */
    fun createDirectory(name: String): Observable<Boolean> {
        return Observable.fromCallable {
            File(currentPath, name).mkdirs()
        }
    }

    fun deleteFile(path: String): Completable {
        return Completable.fromAction {
            deletePathFile(path)
        }
    }

    fun observeCurrentDirectory(): Observable<String> = currentDirectory

    fun listFiles(path: String, filterQuery: String, force: Boolean): Observable<List<FileSystemItem>> {
        return Observable.fromCallable {
            val resolvedPath = resolveDirectoryPath(path, force)
            // The comparison runs before the subject is updated, so the selection survives only
            // when the same directory is listed again.
            if (resolvedPath != currentDirectory.value) {
                selectedPaths.clear()
            }
            currentDirectory.setValueIfChanged(resolvedPath)

            val directory = File(resolvedPath)
            val items: MutableList<FileSystemItem> = mutableListOf()

            // Every directory except "/" starts with a back entry.
            if (resolvedPath != "/") {
                items.add(buildRootItem(resolvedPath))
            }

            // listFiles returns null when the path is not a readable directory, leaving only the
            // back entry. Folders sort before files (false < true), then by name,
            // case-sensitively.
            var entries = directory.listFiles()
                ?.sortedWith(compareBy({ !it.isDirectory }, { it.name }))

            // Case-insensitive substring match in the default locale; for example, the query "Ubu"
            // keeps "ubuntu.torrent".
            if (filterQuery.isNotEmpty()) {
                entries = entries?.mapNotNull {
                    if (it.name.lowercase(Locale.getDefault()).contains(filterQuery.lowercase(Locale.getDefault()))) it else null
                }
            }

            if (entries != null) {
                // Ids are positions in the sorted, filtered list, so a hidden non-torrent file
                // still uses up an index when showAllFiles is false.
                for ((index, item) in entries.withIndex()) {
                    if (item.hasTorrentExtension() || item.isDirectory || showAllFiles) {
                        items.add(if (item.isDirectory) buildFolderItem(item, index) else buildFileItem(item, index))
                    }
                }
            }

            items
        }
    }

    private fun isReadablePath(path: String): Boolean =
        StorageUtils.isWritableDirectory(File(path))

    /**
     * An empty path re-lists the current directory, or the default one before any listing. With
     * force set, the parent is listed instead: "/sdcard/Download" gives "/sdcard", and "/" falls
     * back to the default.
     */
    private fun resolveDirectoryPath(path: String, force: Boolean): String {
        val current = currentDirectory.value
        return when {
            path.isEmpty() && current != null -> current
            path.isEmpty() -> defaultDirectory
            force -> getParentPath(path) ?: defaultDirectory
            else -> path
        }
    }

    // Back entry pointing at the listed directory itself.
    private fun buildRootItem(path: String): FileSystemItem.Folder =
        FileSystemItem.Folder(id = 0, name = "", path = path, isBackFolder = true)

    private fun buildFolderItem(file: File, index: Int): FileSystemItem.Folder =
        FileSystemItem.Folder(id = index, name = file.name, path = file.path)

    private fun buildFileItem(file: File, index: Int): FileSystemItem.File {
        // The extension is what remains after stripping the name plus a dot; if that prefix does
        // not match, the full file name is kept as the extension.
        val name = file.name.removeSuffix(file.name.getPathExtension())
        return FileSystemItem.File(
            id = index,
            name = name,
            extension = file.name.removePrefix("$name."),
            path = file.path,
            isChecked = selectedPaths.contains(file.path),
            size = SizeFormatter.formatSize(file.length(), 3)
        )
    }
}
