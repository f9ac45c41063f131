package com.torlatra.torrent.presentation.option.name

import com.torlatra.torrent.BuildConfig
import com.torlatra.torrent.core.prefs.shPrefDownloadCompleteNotification
import com.torlatra.torrent.core.prefs.shPrefDownloadCompleteSound
import com.torlatra.torrent.core.prefs.shPrefDownloadCompleteVibration
import com.torlatra.torrent.core.prefs.shPrefLanguage
import com.torlatra.torrent.core.prefs.shPrefMaxDownloadCount
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Each getter and setter defers its preference access until subscription. Every subscription reads
 * or writes again, and a Completable that is never subscribed changes nothing.
 */
class GeneralSettings(private val repository: NameEditListener) {

    fun getNotifyOnComplete(): Observable<Boolean> {
        return Observable.fromCallable { shPrefDownloadCompleteNotification }
    }

    fun setNotifyOnComplete(value: Boolean): Completable {
        return Completable.fromAction {
            // Setters like this one only save the value and call no listener.
            shPrefDownloadCompleteNotification = value
        }
    }

    fun getDownloadCompleteSound(): Observable<Boolean> {
        return Observable.fromCallable { shPrefDownloadCompleteSound }
    }

    fun setDownloadCompleteSound(value: Boolean): Completable {
        return Completable.fromAction {
            shPrefDownloadCompleteSound = value
        }
    }

    fun getDownloadCompleteVibration(): Observable<Boolean> {
        return Observable.fromCallable { shPrefDownloadCompleteVibration }
    }

    fun setDownloadCompleteVibration(value: Boolean): Completable {
        return Completable.fromAction {
            shPrefDownloadCompleteVibration = value
        }
    }

    fun getLanguage(): Observable<String> {
        return Observable.fromCallable { shPrefLanguage }
    }

    fun setLanguage(value: String): Completable {
        return Completable.fromAction {
            shPrefLanguage = value
            // Runs only after the preference is written, so the listener sees the stored value. If
            // it throws, the new language stays saved and the Completable reports the error.
            repository.onLanguageChanged(value)
        }
    }

    fun getMaxDownloadCount(): Observable<Int> {
        return Observable.fromCallable { shPrefMaxDownloadCount }
    }

    fun setMaxDownloadCount(value: Int): Completable {
        return Completable.fromAction {
            shPrefMaxDownloadCount = value
            // Same order as setLanguage: store first, then push to the listener.
            repository.setMaxDownloadCount(value)
        }
    }

    fun getEmptyValue(): Observable<String> {
        return Observable.fromCallable { "" }
    }

    fun getVersionName(): Observable<String> {
        return Observable.fromCallable { BuildConfig.VERSION_NAME }
    }
}
