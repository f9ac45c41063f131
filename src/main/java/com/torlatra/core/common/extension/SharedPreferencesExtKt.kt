/*
 * One-line SharedPreferences writers: each opens a fresh editor, puts a single value and calls
 * apply(), which saves asynchronously and reports no failure, so several writes in a row each
 * build and apply their own editor.
 */
@file:JvmName("SharedPreferencesExtKt")

package com.torlatra.core.common.extension

import android.content.SharedPreferences

// SharedPreferences
inline fun SharedPreferences.putString(key: String, value: String) {
    edit().putString(key, value).apply()
}

inline fun SharedPreferences.putLong(key: String, value: Long) {
    edit().putLong(key, value).apply()
}

inline fun SharedPreferences.putInt(key: String, value: Int) {
    edit().putInt(key, value).apply()
}

inline fun SharedPreferences.putBoolean(key: String, value: Boolean) {
    edit().putBoolean(key, value).apply()
}

inline fun SharedPreferences.putStringSet(key: String, value: Set<String>) {
    edit().putStringSet(key, value).apply()
}
