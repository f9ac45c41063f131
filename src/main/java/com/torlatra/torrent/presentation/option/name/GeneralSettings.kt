/*
 * Wraps general app preferences in RxJava streams. Each getter reads a top-level preference
 * property when subscribed, and each setter assigns one inside a Completable. Only the language
 * and maximum-download-count setters also forward the value to the NameEditListener; the three
 * completion-alert flags are stored without any callback. Two getters emit values that do not come
 * from preferences.
 */
package com.torlatra.torrent.presentation.option.name

import com.torlatra.torrent.BuildConfig
import com.torlatra.torrent.prefs.download_complete_notification
import com.torlatra.torrent.prefs.download_complete_sound
import com.torlatra.torrent.prefs.download_complete_vibration
import com.torlatra.torrent.prefs.language
import com.torlatra.torrent.prefs.maxDownloads
import io.reactivex.Completable
import io.reactivex.Observable

class GeneralSettings(private val repository: NameEditListener) {

    fun getNotifyOnComplete(): Observable<Boolean> {
        return Observable.fromCallable { download_complete_notification }
    }

    fun setNotifyOnComplete(value: Boolean): Completable {
        return Completable.fromAction {
            // The assignment happens on each subscription, not when this method is called, so a
            // caller that never subscribes stores nothing.
            download_complete_notification = value
        }
    }

    fun getDownloadCompleteSound(): Observable<Boolean> {
        return Observable.fromCallable { download_complete_sound }
    }

    fun setDownloadCompleteSound(value: Boolean): Completable {
        return Completable.fromAction {
            download_complete_sound = value
        }
    }

    fun getDownloadCompleteVibration(): Observable<Boolean> {
        return Observable.fromCallable { download_complete_vibration }
    }

    fun setDownloadCompleteVibration(value: Boolean): Completable {
        return Completable.fromAction {
            download_complete_vibration = value
        }
    }

    fun getLanguage(): Observable<String> {
        return Observable.fromCallable { language }
    }

    fun setLanguage(value: String): Completable {
        return Completable.fromAction {
            language = value
            // Called only after the assignment returns normally, so a failed write leaves the
            // listener untouched and makes the Completable signal an error.
            repository.setTitle(value)
        }
    }

    fun getMaxDownloadCount(): Observable<Int> {
        return Observable.fromCallable { maxDownloads }
    }

    fun setMaxDownloadCount(value: Int): Completable {
        return Completable.fromAction {
            maxDownloads = value
            repository.setIndex(value)
        }
    }

    fun getEmptyValue(): Observable<String> {
        return Observable.fromCallable { "" }
    }

    fun getVersionName(): Observable<String> {
        // This constant is fixed at build time, and no preference is read.
        return Observable.fromCallable { BuildConfig.VERSION_NAME }
    }
}
