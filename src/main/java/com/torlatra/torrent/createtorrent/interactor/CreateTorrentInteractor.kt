/*
 * Backs the create-torrent screen by reading the pending torrent from a TorrentStateSource and
 * passing build requests to a TorrentAddDelegate. Reads query the source again on every call, and
 * the Observable and Completable members do their work only when subscribed.
 */
package com.torlatra.torrent.createtorrent.interactor

import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.addtorrent.main.TorrentAddDelegate
import com.torlatra.torrent.addtorrent.main.TorrentStateSource
import io.reactivex.Completable
import io.reactivex.Observable
import java.io.File

class CreateTorrentInteractor(
    private val torrentUri: String,
    private val repository: TorrentAddDelegate,
    private val newTorrentRepository: TorrentStateSource
) {

    private val torrentName = loadTorrentInfo()?.name ?: ""

    fun createTorrent(
        files: File,
        size: Int,
        httpSeed: String,
        trackers: String,
        comment: String
    ): Observable<Unit> {
        // addTorrentFile runs once per subscription, so subscribing twice sends two requests.
        return Observable.fromCallable {
            repository.addTorrentFile(files, size, httpSeed, trackers, comment)
        }
    }

    fun getTorrentPath(): String {
        // Falls back to the constructor URI when no torrent is loaded or it has no destination
        // folder.
        return loadTorrentInfo()?.destinationFolder ?: torrentUri
    }

    fun getFileCount(): String {
        // A missing torrent or file list becomes the text "null" rather than "0", because toString
        // is called on a nullable Int.
        return loadTorrentInfo()?.files?.size.toString()
    }

    fun observeTorrentName(): Observable<String> {
        return Observable.fromCallable {
            loadTorrentInfo()?.name ?: ""
        }
    }

    fun observeTorrentSize(): Observable<String> {
        return Observable.fromCallable {
            // The same nullable toString applies here, so an absent torrent yields "null".
            loadTorrentInfo()?.totalBytes.toString()
        }
    }

    fun saveTorrentUri(): Completable {
        return Completable.fromAction {
            newTorrentRepository.setDownloadPath(torrentUri)
        }
    }

    private fun loadTorrentInfo(): DownloadInfo? {
        return newTorrentRepository.getTorrent()
    }
}
