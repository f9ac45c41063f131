package com.torlatra.core.common.util

import java.io.File

/**
 * Space on the file system and the folder that downloaded .torrent files are written to.
 */
class StorageStats {
    fun freeSpace(path: String): Long = File(path).usableSpace

    fun totalSpace(path: String): Long = File(path).totalSpace

    /**
     * The process's temporary folder: the app's cache folder on Android.
     */
    fun directory(): File = File(System.getProperty("java.io.tmpdir")!!)

    companion object {
        val stats = StorageStats()
    }
}
