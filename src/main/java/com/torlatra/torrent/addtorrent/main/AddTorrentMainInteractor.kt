/*
 * Drives the add-torrent screen over two collaborators: a TorrentStateSource holding the pending
 * torrent's info, progress, sizes, file list and save path, and a TorrentAddDelegate that adds and
 * creates torrents. Each Observable or Completable defers its work until subscribed. Each one
 * re-reads the source's current torrent every time rather than caching it; the only exception is
 * the name captured at construction. startTorrent checks the file selection, free space and folder
 * access. It then turns a magnet link into a local .torrent file and asks the delegate to create
 * the torrent.
 */
package com.torlatra.torrent.addtorrent.main

import android.util.Log
import com.torlatra.core.common.extension.runAsync
import com.torlatra.core.common.util.isMagnetLink
import com.torlatra.torrent.App
import com.torlatra.torrent.add.AddTorrentResult
import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.download.TorrentSizeInformation
import io.reactivex.Completable
import io.reactivex.Observable
import java.io.File

class AddTorrentMainInteractor(
        private val torrentUri: String,
        private val repository: TorrentAddDelegate,
        private val newTorrentRepository: TorrentStateSource) {
    /**
     * Read once when the interactor is built, so a torrent loaded later leaves this empty;
     * observeTorrentIdAndName matches created torrents against this value.
     */
    private val name = loadTorrentInfo()?.name ?: ""

    fun startTorrent(start: Boolean): Observable<StartResult> {
        return Observable
                .fromCallable {
                    // A value of 0 means no files are selected and ends here; a null value is not
                    // 0 and falls through to the later checks.
                    val currentProgress = newTorrentRepository.observeProgress().value
                    if (currentProgress == 0) return@fromCallable StartResult.NO_FILES_SELECTED
                    // Space checks run only when start is false. When both size faults hold, the
                    // combined result wins because it is tested before either single one.
                    if (!start) {
                        val freeSpaceInfo = getFreeSpaceInfo()
                        if (freeSpaceInfo.isErrorSize() && freeSpaceInfo.isUnsupportedFileSize()) return@fromCallable StartResult.NOT_SUPPORTED_FILE_SIZE_AND_NOT_ENOUGH_FREE_SPACE
                        if (freeSpaceInfo.isErrorSize()) return@fromCallable StartResult.NOT_ENOUGH_FREE_SPACE
                        if (freeSpaceInfo.isUnsupportedFileSize()) return@fromCallable StartResult.NOT_SUPPORTED_FILE_SIZE
                    }
                    // Prefers the URI the state source recorded for the torrent over the
                    // constructor's; it is a var because the magnet branch below swaps it for a
                    // local file path.
                    var torrentUri = loadTorrentInfo()?.createdTorrentUri ?: torrentUri
                    val sessionFolder = File(getDestinationFolder())
                    // An unwritable folder that exists gives a permission result; a missing one
                    // gives PATH_TO_WRITE_UNAVAILABLE.
                    if (!sessionFolder.canWrite()) return@fromCallable if (sessionFolder.exists()) StartResult.NOT_HAVE_PERMISSION_TO_WRITE else StartResult.PATH_TO_WRITE_UNAVAILABLE

                    run {
                        // A magnet link is replaced by a .torrent file written from the fetched metadata
                        if (isMagnetLink(torrentUri)) {
                            val torrentFile = File(App.context.getExternalFilesDir(null).toString() + "/aTorrent/files")
                            if (!torrentFile.exists()) {
                                if (!torrentFile.mkdirs()) {
                                    Log.d("MainFragment", "saveViewContent() could not create Platforms.temp() directory.")
                                }
                            }
                            // Both file names share the torrent handle's string form as their
                            // base; the !! calls assume a loaded torrent with a handle.
                            val fileName = loadTorrentInfo()!!.torrentHandle!!.toString() + ".torrent"
                            val resumeFileName = loadTorrentInfo()!!.torrentHandle!!.toString() + ".resume"

                            val file = File(torrentFile, fileName)
                            val fileResume = File(torrentFile, resumeFileName)


                            // The bencoded metadata is written only when no file exists yet and
                            // startStatus is set; torrentUri still moves to this path either way.
                            if (!file.exists() && newTorrentRepository.startStatus != null) {
                                val bytes = newTorrentRepository.startStatus!!
                                val bytes2 = bytes.bencode()
                                file.appendBytes(bytes2)
                                file.createNewFile()
                                fileResume.createNewFile()
                            }

                            torrentUri = file.path
                        }
                    }
                    // With no loaded torrent nothing is created, yet TORRENT_STARTED is still
                    // returned.
                    if (loadTorrentInfo() != null) {
                        repository.createTorrent(
                                getDestinationFolder() + "/",
                                torrentUri,
                                loadTorrentInfo()!!.isActive,
                                loadTorrentInfo()!!.isNotified,
                                newTorrentRepository.getFiles() ?: emptyList(),
                                false
                        )
                    }
                    return@fromCallable StartResult.TORRENT_STARTED
                }
    }

    fun getDestinationFolder(): String {
        return newTorrentRepository.getSavePath()
    }

    fun observeTorrentIdAndName(): Observable<Pair<Long, String>> {
        return Observable.fromCallable {
            // Prefers a created torrent whose name equals the captured name, else the loaded info;
            // the hash becomes 0 when neither exists.
            val torrentId = repository.observeCreatedTorrents().value?.find { it.name == name } ?: loadTorrentInfo()
            Pair(torrentId?.torrentHash ?: 0L, name)
        }
    }

    fun getSelectedBytes(): Long {
        // Falls back to 0 when the source holds no value yet.
        return newTorrentRepository.observeDownloadedBytes().value ?: 0
    }

    fun observeTorrentName(): Observable<String> {
        return Observable.fromCallable {
            loadTorrentInfo()?.name ?: ""
        }
    }

    fun getFreeSpaceInfo(): TorrentSizeInformation {
        return newTorrentRepository.getSizeInfo()
    }

    /**
     * Stores the constructor URI, not the loaded torrent's URI. A .torrent that cannot be read
     * loads nothing and goes on to checkTorrent, which refuses it; a magnet link that gives no
     * metadata is left to the add screen's countdown.
     */
    fun saveTorrentUri(): Completable {
        return Completable.fromAction {
            newTorrentRepository.setDownloadPath(torrentUri)
        }.onErrorComplete { !isMagnetLink(torrentUri) }
    }

    fun checkTorrent(): Observable<AddTorrentResult> {
        return Observable.fromCallable {
            // Uses the same URI choice as startTorrent, then emits the delegate's result
            // unchanged.
            val torrentUri = loadTorrentInfo()?.createdTorrentUri ?: torrentUri
            repository.addTorrentFromUrl(torrentUri, getDestinationFolder())
        }
    }

    private fun loadTorrentInfo(): DownloadInfo? {
        return newTorrentRepository.getTorrent()
    }
}
