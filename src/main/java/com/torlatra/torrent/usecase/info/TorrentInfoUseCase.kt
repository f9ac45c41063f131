/*
 * Exposes a torrent's details from TorrentDetailsState as one-shot Rx values and keeps its save
 * path in step with the name stream from NameProvider. An empty save path falls back to the
 * download directory, both when read and on reset. Flags such as sequential download are passed on
 * through Completables that run on subscribe.
 */
package com.torlatra.torrent.usecase.info

import com.torlatra.core.common.extension.clearToEmpty
import com.torlatra.core.common.util.setValueIfChanged
import com.torlatra.torrent.callbacks.FileSystemModel
import com.torlatra.torrent.callbacks.TorrentListProvider
import com.torlatra.torrent.download.TorrentSizeInformation
import com.torlatra.torrent.naming.NameProvider
import com.torlatra.torrent.prefs.getDownloadDirectory
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class TorrentInfoUseCase(
    private val newTorrentRepository: TorrentDetailsState,
    private val changeDestinationRepository: NameProvider,
    private val storageProvider: TorrentListProvider,
) {
    fun observeTotalBytes(): Observable<String> =
        Observable.fromCallable { newTorrentRepository.hash }

    fun observeSizeInformation(): Observable<TorrentSizeInformation> =
        Observable.fromCallable { newTorrentRepository.sizeInfo }

    fun observeComment(): Observable<String> =
        Observable.fromCallable { newTorrentRepository.title }

    fun observeDate(): Observable<String> =
        Observable.fromCallable { newTorrentRepository.statusText }

    fun observeDestinations(): Observable<List<FileSystemModel>> =
        storageProvider.observeTorrents()

    // Applies each newly chosen destination to the torrent, then clears the pending choice
    fun updateComment(): Observable<String> =
        changeDestinationRepository.observeName()
            .filter { it.isNotEmpty() }
            .map {
                newTorrentRepository.savePath = it
                // Empty names are filtered out above, so clearing the choice does not apply it
                // again.
                changeDestinationRepository.observeName().clearToEmpty()
                it
            }
            .startWith(getDestinationPath())

    fun countFiles(): Observable<Int> =
        Observable.fromCallable { newTorrentRepository.files?.size ?: 0 }

    fun resetDestination() {
        // The name stream is updated only if the value differs, while the save path is always set.
        changeDestinationRepository.observeName().setValueIfChanged(getDownloadDirectory())
        newTorrentRepository.savePath = getDownloadDirectory()
    }

    fun getFileCountSubject(): BehaviorSubject<Int> =
        newTorrentRepository.observeProgress()

    fun getSizeSubject(): BehaviorSubject<Long> =
        newTorrentRepository.observeDownloadedBytes()

    fun getDestinationPath(): String {
        // An empty save path is replaced with the default here, so later reads see that default as
        // well.
        if (newTorrentRepository.savePath.isEmpty()) {
            newTorrentRepository.savePath = getDownloadDirectory()
        }
        return newTorrentRepository.savePath
    }

    fun setSelectedFilesOnly(value: Boolean): Completable =
        Completable.fromAction { newTorrentRepository.setPaused(value) }

    fun setSequential(value: Boolean): Completable =
        Completable.fromAction { newTorrentRepository.setSequentialDownload(value) }
}
