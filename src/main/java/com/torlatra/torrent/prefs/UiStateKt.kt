/*
 * Holds UI state such as tab positions, a rate timestamp and an exit flag in the same store as the
 * settings, and defines getPreferences, which every accessor in the package except the progress
 * ones opens on each call.
 */
@file:JvmName("UiStateKt")

package com.torlatra.torrent.prefs

import android.content.Context
import android.content.SharedPreferences
import com.torlatra.core.common.extension.putBoolean
import com.torlatra.core.common.extension.putInt
import com.torlatra.core.common.extension.putLong
import com.torlatra.torrent.App

/**
 * Only a getter exists, so the flag can't be changed through this property; it reads false until a
 * value is stored under the key.
 */
val isDownloadComplete: Boolean
    get() {
        return getPreferences().getBoolean("isDownloadComplete", false)
    }

var timeForRate: Long
    get() {
        return getPreferences().getLong("timeForRate", 0)
    }
    set(value) {
        getPreferences().putLong("timeForRate", value)
    }

var downloadDetailsTabPosition: Int
    get() {
        return getPreferences().getInt("downloadDetailsTabPosition", 0)
    }
    set(value) {
        getPreferences().putInt("downloadDetailsTabPosition", value)
    }

var forceExit: Boolean
    get() {
        return getPreferences().getBoolean("forceExit", false)
    }
    set(value) {
        getPreferences().putBoolean("forceExit", value)
    }

var galleryTabPosition: Int
    get() {
        return getPreferences().getInt("galleryTabPosition", 0)
    }
    set(value) {
        getPreferences().putInt("galleryTabPosition", value)
    }

/**
 * packageName + "_preferences" in private mode is the file
 * PreferenceManager.getDefaultSharedPreferences opens, so values from preference screens and from
 * these properties share one store.
 */
fun getPreferences(): SharedPreferences {
    return App.appContext.getSharedPreferences(App.appContext.packageName + "_preferences", Context.MODE_PRIVATE)
}
