/*
 * Turns a content uri into a local file path by copying its bytes into a temp folder under the
 * app's external files directory. resolveFilePath first asks the content resolver for a display
 * name, then copies the stream to a file of that name, so callers get a path they can read instead
 * of a uri.
 */
package com.torlatra.torrent.filemanager2

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

class FileNameResolver {
    companion object {
        // Falls back to the uri's last path segment when the provider gives no display name
        private fun queryDisplayName(context: Context, uri: Uri): String {
            var cursor: Cursor? = null
            return try {
                val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
                cursor = context.contentResolver.query(uri, projection, null, null, null)
                val columnIndex: Int = cursor!!.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                cursor.moveToFirst()
                cursor.getString(columnIndex)
            } catch (ex: java.lang.Exception) {
                // The fallback always appends .torrent, so a uri path ending in /abc gives
                // abc.torrent.
                File(uri.path!!).name + ".torrent"
            } finally {
                cursor?.close()
            }
        }

        private fun copyStreamToFile(context: Context, uri: Uri, name: String = "content-intent.torrent"): String? {
            // Create a temp file in app's external files directory
            val tempDir = File(context.getExternalFilesDir(null).toString() + "/temp")
            if (!tempDir.exists()) {
                if (!tempDir.mkdirs()) {
                    Log.d("MainFragment", "saveViewContent() could not create Platforms.temp() directory.")
                }
            }

            // Only the last segment of the name is kept, so a/b.torrent is written as b.torrent in
            // the temp folder, replacing any file already there.
            val tempFile = File(tempDir, File(name).name)
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            return try {
                inputStream = context.contentResolver.openInputStream(uri)
                outputStream = FileOutputStream(tempFile)
                var read = 0
                val bytes = ByteArray(1024 * 16)
                // The also block keeps each read count, so only the filled part of the 16 KiB
                // buffer is written. A null input stream leaves an empty file whose path is still
                // returned.
                while (inputStream != null && inputStream.read(bytes).also { read = it } != -1) {
                    outputStream.write(bytes, 0, read)
                }

                tempFile.absolutePath
            } catch (e: Throwable) {
                // Any failure yields null, which resolveFilePath turns into an empty string.
                null
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        }

        fun resolveFilePath(context: Context, uri: Uri): String {
            val filename = queryDisplayName(context, uri)

            return (if (filename.isEmpty()) copyStreamToFile(context, uri)
            else copyStreamToFile(context, uri, filename)) ?: ""
        }
    }
}
