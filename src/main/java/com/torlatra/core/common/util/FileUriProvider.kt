/*
 * Builds a Uri for a file. From API 24 it is a FileProvider content Uri under the authority
 * packageName + ".provider". Below API 24 it is a plain file Uri. getUriForFile throws
 * IllegalArgumentException unless a provider with that authority is declared and covers the file's
 * directory.
 */
package com.torlatra.core.common.util

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

object FileUriProvider {
    private fun getProviderUri(context: Context, file: File): Uri {
        return FileProvider.getUriForFile(
            context.applicationContext,
            context.packageName + ".provider",
            file
        )
    }

    fun getFileUri(context: Context, file: File): Uri = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> getProviderUri(context, file)
        else -> Uri.fromFile(file)
    }
}
