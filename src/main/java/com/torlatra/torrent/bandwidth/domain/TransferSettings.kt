package com.torlatra.torrent.bandwidth.domain

import com.torlatra.torrent.core.prefs.shPrefConnectionLimit
import com.torlatra.torrent.core.prefs.shPrefGlobalMaxDownloadSpeed
import com.torlatra.torrent.core.prefs.shPrefGlobalMaxUploadSpeed
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Each setter saves the preference before passing the same value to the listener. A failure in the
 * listener leaves the new value saved while the returned Completable errors.
 */
class TransferSettings(private val repository: LimitListener) {

    fun getConnectionLimit(): Observable<Int> {
        // Read again on every subscription, so it reflects the latest write.
        return Observable.fromCallable { shPrefConnectionLimit }
    }

    fun setConnectionLimit(value: Int): Completable {
        return Completable.fromAction {
            shPrefConnectionLimit = value
            repository.setConnectionLimit(value)
        }
    }

    fun getGlobalMaxDownloadSpeed(): Observable<Int> {
        return Observable.fromCallable { shPrefGlobalMaxDownloadSpeed }
    }

    fun setGlobalMaxDownloadSpeed(value: Int): Completable {
        return Completable.fromAction {
            shPrefGlobalMaxDownloadSpeed = value
            repository.setGlobalMaxDownloadSpeed(value)
        }
    }

    fun getGlobalMaxUploadSpeed(): Observable<Int> {
        return Observable.fromCallable { shPrefGlobalMaxUploadSpeed }
    }

    fun setGlobalMaxUploadSpeed(value: Int): Completable {
        return Completable.fromAction {
            shPrefGlobalMaxUploadSpeed = value
            repository.setGlobalMaxUploadSpeed(value)
        }
    }
}
