/*
 * Exposes app settings as top-level properties whose getters and setters each read or write one
 * key of getPreferences() on every access, so nothing is cached and a write is seen by the next
 * read. Most numbers are kept as strings and parsed with toInt on read, while addedTorrentCount is
 * a real int; a key must always be read with the type it was written with. The download folder
 * comes from a stored path, else from downloadDirectory, which is computed once when this file's
 * properties are first touched.
 */
package com.torlatra.torrent.prefs

import android.os.Environment
import com.torlatra.core.common.extension.putBoolean
import com.torlatra.core.common.extension.putInt
import com.torlatra.core.common.extension.putString
import com.torlatra.core.common.extension.putStringSet
import com.torlatra.core.common.extension.toLongSet
import com.torlatra.core.common.extension.toStringSet
import com.torlatra.core.common.util.StorageUtils
import com.torlatra.torrent.App
import java.io.File

var autorun: Boolean
    get() {
        // Stored values are found by the key string, not the property name; changing a key leaves
        // the old value unread and the getter falls back to its default.
        return getPreferences().getBoolean("autorun", false)
    }
    set(value) {
        getPreferences().putBoolean("autorun", value)
    }

var wifiOnly: Boolean
    get() {
        return getPreferences().getBoolean("wifiOnly", true)
    }
    set(value) {
        getPreferences().putBoolean("wifiOnly", value)
    }

var batteryLevel: Int
    get() {
        // The value is a string, so one that isn't a whole number makes toInt throw
        // NumberFormatException; with nothing saved, the default "20" parses to 20.
        return getPreferences().getString("batteryLevel", "20")!!.toInt()
    }
    set(value) {
        getPreferences().putString("batteryLevel", value.toString())
    }

var powerOnly: Boolean
    get() {
        return getPreferences().getBoolean("powerOnly", false)
    }
    set(value) {
        getPreferences().putBoolean("powerOnly", value)
    }

@Deprecated("Use createDefaultDownloadFolder() and shPrefDefaultDirectory")
fun getDownloadFolder(): String {
    var dirPath = downloadDirectory
    val dir = File(dirPath)

    // Only a missing folder triggers the switch; an existing downloadDirectory is returned as is.
    if (!dir.exists()) {
        // Whatever dirPath held, the result is externalStoragePath plus "/Download"; with a root P
        // it becomes "P/Download", and the comparison only skips assigning an equal string.
        if (dirPath != StorageUtils.externalStoragePath + "/Download") {
            dirPath = StorageUtils.externalStoragePath + "/Download"
        }
        val target = File(dirPath)
        // mkdirs also creates missing parents; its result is not checked, so the path is returned
        // whether or not creation succeeded.
        if (!target.exists()) target.mkdirs()
    }

    return dirPath
}

/**
 * The folder new downloads go to: the one stored under "download_directory", else
 * getDownloadFolder().
 */
@JvmName("getDefaultDownloadDirectory")
fun getDownloadDirectory(): String = getPreferences().getString("download_directory", null) ?: getDownloadFolder()

/**
 * Java callers see the getter above as getDefaultDownloadDirectory because the downloadDirectory
 * property below already compiles to a static getDownloadDirectory(); the path saved here is
 * returned by it without any existence check.
 */
fun setDownloadDirectory(path: String) = getPreferences().putString("download_directory", path)

var maxDownloads: Int
    get() {
        return getPreferences().getString("max_downloads", "0")!!.toInt()
    }
    set(value) {
        getPreferences().putString("max_downloads", value.toString())
    }

var lsd: Boolean
    get() {
        return getPreferences().getBoolean("lsd", true)
    }
    set(value) {
        getPreferences().putBoolean("lsd", value)
    }

var upnp: Boolean
    get() {
        return getPreferences().getBoolean("upnp", true)
    }
    set(value) {
        getPreferences().putBoolean("upnp", value)
    }

var upload: Int
    get() {
        // The property name differs from its key "global_max_upload", as download does with
        // "global_max_download"; anything reading the preference directly must use the key string.
        return getPreferences().getString("global_max_upload", "0")!!.toInt()
    }
    set(value) {
        getPreferences().putString("global_max_upload", value.toString())
    }

var download: Int
    get() {
        return getPreferences().getString("global_max_download", "0")!!.toInt()
    }
    set(value) {
        getPreferences().putString("global_max_download", value.toString())
    }

var natpmp: Boolean
    get() {
        return getPreferences().getBoolean("natpmp", true)
    }
    set(value) {
        getPreferences().putBoolean("natpmp", value)
    }

var dht_port: Int
    get() {
        // Ports are parsed from strings with no range check, so any int that was stored is
        // returned unchanged.
        return getPreferences().getString("dht_port", "43133")!!.toInt()
    }
    set(value) {
        getPreferences().putString("dht_port", value.toString())
    }

var p2p_port: Int
    get() {
        return getPreferences().getString("p2p_port", "6881")!!.toInt()
    }
    set(value) {
        getPreferences().putString("p2p_port", value.toString())
    }

var udp_tracker_port: Int
    get() {
        return getPreferences().getString("udp_tracker_port", "43130")!!.toInt()
    }
    set(value) {
        getPreferences().putString("udp_tracker_port", value.toString())
    }

var paused_ids: Set<Long>
    get() {
        // Ids are kept as a string set because SharedPreferences has no set-of-long type;
        // toLongSet and toStringSet convert between the two forms on each read and write.
        return getPreferences().getStringSet("paused_ids", setOf())!!.toLongSet()
    }
    set(value) {
        getPreferences().putStringSet("paused_ids", value.toStringSet())
    }

var connectionsLimit: Int
    get() {
        return getPreferences().getString("connectionsLimit", "128")!!.toInt()
    }
    set(value) {
        getPreferences().putString("connectionsLimit", value.toString())
    }

var proxy_types: Int
    get() {
        return getPreferences().getString("proxy_types", "0")!!.toInt()
    }
    set(value) {
        getPreferences().putString("proxy_types", value.toString())
    }

var proxy_host: String
    get() {
        // This getter uses ?: "" rather than !!, so it yields "" instead of throwing if getString
        // returns null.
        return getPreferences().getString("proxy_host", "") ?: ""
    }
    set(value) {
        getPreferences().putString("proxy_host", value)
    }

var proxy_port: Int
    get() {
        return getPreferences().getString("proxy_port", "3128")!!.toInt()
    }
    set(value) {
        getPreferences().putString("proxy_port", value.toString())
    }

var proxy_user: String
    get() {
        return getPreferences().getString("proxy_user", "")!!
    }
    set(value) {
        getPreferences().putString("proxy_user", value)
    }

var proxy_pass: String
    get() {
        return getPreferences().getString("proxy_pass", "")!!
    }
    set(value) {
        getPreferences().putString("proxy_pass", value)
    }

var download_complete_notification: Boolean
    get() {
        return getPreferences().getBoolean("download_complete_notification", true)
    }
    set(value) {
        getPreferences().putBoolean("download_complete_notification", value)
    }

var download_complete_sound: Boolean
    get() {
        return getPreferences().getBoolean("download_complete_sound", true)
    }
    set(value) {
        getPreferences().putBoolean("download_complete_sound", value)
    }

var download_complete_vibration: Boolean
    get() {
        return getPreferences().getBoolean("download_complete_vibration", true)
    }
    set(value) {
        getPreferences().putBoolean("download_complete_vibration", value)
    }

/**
 * Evaluated once, when this file's class is initialised, so App.appContext must be set before any
 * setting here is first used; getExternalFilesDir returns null when shared storage is unavailable,
 * and the path then falls back to the external storage root plus "/Download".
 */
val downloadDirectory: String = App.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.path ?: Environment.getExternalStorageDirectory().path + "/Download"

var language: String
    get() = getPreferences().getString("languageChange", "default")!!
    set(value) {
        getPreferences().putString("languageChange", value)
    }

var addedTorrentCount: Int
    get() {
        // Written with putInt and read with getInt, unlike the string-backed numbers here; reading
        // this key with getString would throw ClassCastException.
        return getPreferences().getInt("added_torrent_count", 0)
    }
    set(value) {
        getPreferences().putInt("added_torrent_count", value)
    }

var pauseDownloaded: Boolean
    get() {
        return getPreferences().getBoolean("pauseDownloaded", false)
    }
    set(value) {
        getPreferences().putBoolean("pauseDownloaded", value)
    }

var pausedAll: Boolean
    get() {
        return getPreferences().getBoolean("paused_all", false)
    }
    set(value) {
        getPreferences().putBoolean("paused_all", value)
    }

var isPrivacyPolicyAccepted: Boolean
    get() = getPreferences().getBoolean("privacy_policy", false)
    set(value) {
        getPreferences().putBoolean("privacy_policy", value)
    }

var shutdownWhenCompleted: Boolean
    get() = getPreferences().getBoolean("shutdownWhenCompleted", false)
    set(value) {
        getPreferences().putBoolean("shutdownWhenCompleted", value)
    }


var bugCrash32: Boolean
    get() = getPreferences().getBoolean("bugcrash32", false)
    set(value) {
        getPreferences().putBoolean("bugcrash32", value)
    }


var inEncPolicy: Int
    get() = getPreferences().getString("in_enc_policy", "0")!!.toInt()
    set(value) {
        getPreferences().putString("in_enc_policy", value.toString())
    }


var outEncPolicy: Int
    get() = getPreferences().getString("out_enc_policy", "0")!!.toInt()
    set(value) {
        getPreferences().putString("out_enc_policy", value.toString())
    }

var allowedEncLevel: Int
    get() = getPreferences().getString("allowed_enc_level", "1")!!.toInt()
    set(value) {
        getPreferences().putString("allowed_enc_level", value.toString())
    }


var preferRc4: Boolean
    get() = getPreferences().getBoolean("prefer_rc4", true)
    set(value) {
        getPreferences().putBoolean("prefer_rc4", value)
    }
