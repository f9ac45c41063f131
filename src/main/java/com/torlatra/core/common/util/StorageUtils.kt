/*
 * Checks storage locations: whether a directory can be read or written, and whether the storage
 * permission is held. It also lists the readable locations other than the primary external
 * storage. getExternalStoragePaths returns an empty list when the permission is missing.
 * Otherwise, on API 19 and above it filters the app's external files directories, and below that
 * it parses the SECONDARY_STORAGE variable and keeps the entries that have free space.
 * externalStoragePath is read once, when the object is first used, and every filter compares
 * against it.
 */
package com.torlatra.core.common.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.content.ContextCompat
import java.io.File
import java.io.IOException

object StorageUtils {

    //region Properties
    val externalStoragePath: String = Environment.getExternalStorageDirectory().path

//endregion


    private fun isReadableDirectory(path: File) = try {
        // Any exception thrown by these checks, such as a SecurityException, is reported as not
        // readable.
        path.canRead() && path.isDirectory
    } catch (e: Exception) {
        false
    }

    /**
     * canWrite is only a first filter; the method returns true only after a probe file has
     * actually been created in dir.
     */
    fun isWritableDirectory(dir: File): Boolean {
        if (!dir.isDirectory) {
            return false
        }
        if (dir.canWrite()) {
            // probe write access by creating and removing a test file
            val file = File(dir, "testFile.torrent")
            try {
                // createNewFile returns false when testFile.torrent already exists, so a leftover
                // probe file makes the directory count as not writable.
                if (!file.createNewFile()) {
                    return false
                }
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }
            // The result of delete is ignored, so true is returned whether or not the probe file
            // was removed.
            file.delete()
            return true
        }

        return false
    }

    fun isWritableDirectoryPath(dirPath: String) = isWritableDirectory(File(dirPath))

    /**
     * Below API 23, permissions are granted at install time, so the check short-circuits to true.
     */
    fun hasStoragePermission(context: Context) =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            ContextCompat.checkSelfPermission(
                context,
                "android.permission.WRITE_EXTERNAL_STORAGE"
            ) == PackageManager.PERMISSION_GRANTED


    fun createDownloadDirectory() {
        val downloadDir = File(externalStoragePath, "Download")
        if (!downloadDir.exists()) {
            // The result of mkdirs is ignored, so a failure to create Download is not reported to
            // the caller.
            downloadDir.mkdirs()
        }
    }


    //region Methods
    /**
     * Get all external storage paths (including SDCARD)
     * (on API less than 19 secondary directories will be all except default external directory)
     */
    fun getExternalStoragePaths(context: Context): ArrayList<String> {

        val pathArray = ArrayList<String>()

        if (!hasStoragePermission(context)) {
            return pathArray
        }

        with(context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // use getExternalFilesDirs() on API 19+
                val dirs =
                    ContextCompat.getExternalFilesDirs(context, null)

                for (file in dirs) {
                    if (file == null) continue
                    val nextPath = file.path
                    // The contains test drops paths under the primary storage, such as its own app
                    // directory, and leaves secondary volumes. For example,
                    // /storage/emulated/0/Android/data/x contains /storage/emulated/0 and is
                    // skipped.
                    if (!nextPath.contains(externalStoragePath) && isReadableDirectory(file)) {
                        pathArray.add(file.path)
                    }
                }
            } else {
                // use the SECONDARY_STORAGE environment variable below API 19
                val rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE")

                if (!rawSecondaryStoragesStr.isNullOrEmpty()) {
                    // All Secondary SD-CARDs split into array
                    val rawSecondaryStorages =
                        rawSecondaryStoragesStr.split(File.pathSeparator.toRegex()).toTypedArray()
                    // The loop stops at the last non-empty entry so that trailing blanks are
                    // skipped. For example, "/a:/b:" splits into [/a, /b, ""] and indexes 0..1 are
                    // visited. With no non-empty entry the index is -1 and the loop does not run.
                    val lastNonBlankIndex = rawSecondaryStorages.indexOfLast(String::isNotEmpty)
                    var item: String
                    for (i in 0..lastNonBlankIndex) {
                        item = rawSecondaryStorages[i]
                        val itemNotDefault = item != externalStoragePath
                        // A location is kept only when StorageStats.stats reports more than zero
                        // bytes free for it.
                        val hasSpace = StorageStats.stats.freeSpace(item) > 0L
                        if (itemNotDefault && hasSpace) {
                            pathArray.add(item)
                        }
                    }
                }
            }
        }

        return pathArray
    }
//endregion
}
