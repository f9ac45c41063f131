/*
 * Turns a torrent source string into a local File. createTorrentFileFromUri dispatches by the form
 * of the string. Network URLs are downloaded into StorageStats.stats.directory(), file: and
 * content: Uris go through the content resolver, and other strings ending in .torrent are used as
 * paths. For Uris, convertMediaUriToPath is tried first so an existing file is used directly; only
 * when that fails is the stream copied into public Downloads.
 */
package com.torlatra.core.common.util

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.torlatra.core.common.extension.toFileName
import com.torlatra.core.common.extension.toUri
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL

fun Context.convertMediaUriToPath(uri: Uri): String? {
    val proj = arrayOf(MediaStore.Images.Media.DATA)
    val cursor: Cursor? = contentResolver.query(uri, proj, null, null, null)

    var path: String? = null

    cursor?.let {
        // getColumnIndexOrThrow throws when the provider has no DATA column, and reading an empty
        // cursor throws too. Both cases are caught, so path stays null and the cursor is still
        // closed below.
        try {
            val column_index: Int = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            it.moveToFirst()
            path = it.getString(column_index)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        it.close()
    }

    return path
}

/**
 * Uses the file directly when the Uri maps to an existing path. Otherwise the content is copied
 * into public Downloads. With no name or no directory it falls back to the Uri's path (a file: Uri,
 * which no provider names, is read where it lies).
 */
fun Context.createTorrentFileFromContentUri(torrentContentUri: String): File {

    val uri = toUri(torrentContentUri)

    val file = convertMediaUriToPath(uri)?.let { path -> File(path) }

    // A resolved path that is not on disk falls through to copying the content stream.
    return if (file?.exists() == true)
        file
    else {
        val parcelFileDescriptor: InputStream? =
            contentResolver.openInputStream(uri)
        val returnCursor: Cursor? = contentResolver.query(uri, null, null, null, null)
        // nameIndex is -1 when query returned no cursor or the cursor has no DISPLAY_NAME column.
        val nameIndex: Int = returnCursor?.run {
            moveToFirst()
            getColumnIndex(OpenableColumns.DISPLAY_NAME)
        } ?: -1

        // torrentName is null only when there is no cursor. A cursor without a name column yields
        // "attached.torrent".
        val torrentName: String? = returnCursor?.run {
            if (nameIndex >= 0) getString(nameIndex)
            else "attached.torrent"
        }

        var destinationDir: String? =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                ?.toString()

        returnCursor?.close()

        if (torrentName != null && destinationDir != null) {

            // keep only the last path segment so the name cannot leave the destination directory
            val tmpFile = File(destinationDir!!, File(torrentName!!).name)

            try {
                val outputStream = FileOutputStream(tmpFile)
                try {

                val buf = ByteArray(16 * 1024)
                // When openInputStream returned null, len starts at 0 and nothing is written. The
                // empty file still exists and is returned.
                var len = parcelFileDescriptor?.let { it.read(buf) } ?: 0
                while (len > 0) {
                    outputStream.write(buf, 0, len)
                    len = parcelFileDescriptor!!.read(buf)
            }
                } finally {
                    outputStream.close()
                }
            } finally {
                parcelFileDescriptor?.close()
            }
                // A null result here, or from the else branch, makes the elvis fall back to a File
                // built from the Uri's path, or from the raw string when that path is null.
                if (tmpFile.exists()) tmpFile else null
        } else {
            parcelFileDescriptor?.close()
            null
        }
    } ?: File(
        uri.path ?: torrentContentUri
    )
}

/**
 * The name comes from toFileName plus ".torrent", and any file with that name is overwritten. The
 * 10000 ms timeout covers only connecting, not reading, and network or file errors propagate to
 * the caller.
 */
fun downloadTorrentFile(torrentHttpUri: String): File {
    val torrentName = "${torrentHttpUri.toFileName()}.torrent"
    val torrentFile = File(StorageStats.stats.directory(), torrentName)

    val url = URL(torrentHttpUri)
    val connection = url.openConnection()
    connection.connectTimeout = 10000

    var inputStream = connection.getInputStream()
    try {
        val outputStream = FileOutputStream(torrentFile)
        try {

    val buffer: ByteArray = ByteArray(16 * 1024)
    var len = inputStream.read(buffer)
    while (len > 0) {
        outputStream.write(buffer, 0, len)
        len = inputStream.read(buffer)
    }

        } finally {
            outputStream.close()
        }
    } finally {
        inputStream.close()
    }

    return torrentFile
}

/**
 * The order of checks matters: a network URL ending in .torrent is downloaded rather than treated
 * as a local path. Magnet links match no branch and yield null.
 */
fun Context.createTorrentFileFromUri(value: String): File? = with(value) {
    when {
        isNetworkPath(value) -> downloadTorrentFile(value)

        isFileOrContentPath(value) -> createTorrentFileFromContentUri(value)

        isTorrentFilePath(value) -> File(value)

        else -> null
    }
}
