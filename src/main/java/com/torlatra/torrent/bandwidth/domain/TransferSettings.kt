/*
 * Exposes three transfer limits as RxJava streams, backed by top-level preference properties. Each
 * getter reads its property only when subscribed. Each setter stores the new value and then
 * forwards it to the LimitListener given at construction.
 */
package com.torlatra.torrent.bandwidth.domain

import com.torlatra.torrent.prefs.connectionsLimit
import com.torlatra.torrent.prefs.download
import com.torlatra.torrent.prefs.upload
import io.reactivex.Completable
import io.reactivex.Observable

class TransferSettings(private val repository: LimitListener) {

    fun getConnectionLimit(): Observable<Int> {
        return Observable.fromCallable { connectionsLimit }
    }

    fun setConnectionLimit(value: Int): Completable {
        // Nothing runs until this Completable is subscribed, and each subscription runs it again;
        // if the assignment throws, the listener is skipped and the error reaches the subscriber.
        return Completable.fromAction {
            connectionsLimit = value
            repository.setPriority(value)
        }
    }

    fun getGlobalMaxDownloadSpeed(): Observable<Int> {
        return Observable.fromCallable { download }
    }

    fun setGlobalMaxDownloadSpeed(value: Int): Completable {
        return Completable.fromAction {
            download = value
            repository.setDownloadLimit(value)
        }
    }

    fun getGlobalMaxUploadSpeed(): Observable<Int> {
        return Observable.fromCallable { upload }
    }

    fun setGlobalMaxUploadSpeed(value: Int): Completable {
        return Completable.fromAction {
            upload = value
            repository.setUploadLimit(value)
        }
    }
}
