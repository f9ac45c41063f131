/*
 * Invisible activity that hands one file, given as the "path" extra, to another app. It derives a
 * MIME type from the file extension, gets a URI for the file from FileUriProvider, and starts an
 * ACTION_VIEW intent with read permission. If no app can handle that intent, a dialog offers a
 * market search for the extension. The activity finishes after either answer. createIntent builds
 * the launch intent that carries the path.
 */
package com.torlatra.torrent.presentation.ui.screen.opensinglefile

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.webkit.MimeTypeMap
import com.afollestad.materialdialogs.MaterialDialog
import com.torlatra.core.common.extension.argumentIsNotExist
import com.torlatra.core.common.extension.argumentString
import com.torlatra.core.common.extension.toUri
import com.torlatra.core.common.util.FileUriProvider
import com.torlatra.torrent.R
import java.io.File
import java.util.Locale

class OpenSingleFileActivity : Activity() {

    /**
     * Read with argumentString under the key "path", the same key that createIntent writes.
     */
    private val path by argumentString("path")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps this activity's own window hidden; it only passes the file on or shows the dialog.
        setVisible(false)

        argumentIsNotExist("path") {
            finish()
        }

        val mHandler = Handler()

        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // The extension is everything after the last dot, lower-cased with Locale.US so the lookup
        // does not depend on the device locale; e.g. "/sdcard/Song.MP3" gives "mp3". A path with
        // no dot leaves both ext and mime null.
        val index = path.lastIndexOf('.')
        var ext: String? = null
        var mime: String? = null
        if (index != -1) {
            ext = path.substring(index + 1).toLowerCase(Locale.US)

            val mimeTypeMap = MimeTypeMap.getSingleton()
            // mime stays null when the platform map does not know the extension.
            if (mimeTypeMap.hasExtension(ext)) {
                mime = mimeTypeMap.getMimeTypeFromExtension(ext)
            }
        }
        val uri = FileUriProvider.getFileUri(this, File(this.path))
        Log.d("fileuri", uri.toString())

        if (ext == "flac") {
            intent.setDataAndType(uri, "audio/flac")
        } else if (ext == "fb2") {
            intent.setDataAndType(uri, "text/*")
        } else if (mime != null) {
            intent.setDataAndType(uri, mime)
        } else {
            intent.setDataAndType(uri, "*/*")
        }

        try {
            // The read grant lets the receiving app open the URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
            finish()
        } catch (e: ActivityNotFoundException) {
            val finalExt = ext
            // Posted to the Handler created on this thread, so the dialog is built after onCreate
            // returns.
            mHandler.post {
                MaterialDialog.Builder(this)
                    .content(R.string.can_not_open_file_of_this_type)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .cancelable(false)
                    .onPositive { dialog, _ ->
                        val marketIntent = Intent(Intent.ACTION_VIEW,
                                                  toUri("market://search?q=open ${finalExt ?: ""}"))
                        startActivity(marketIntent)
                        dialog.cancel()
                        finish()
                    }.onNegative { dialog, _ ->
                        dialog.cancel()
                        finish()
                    }
                    .show()
            }
        }
    }

    companion object {
        /**
         * Must stay paired with the path delegate above: the extra key has to remain "path".
         */
        fun createIntent(context: Context, filePath: String): Intent {
            return Intent(context, OpenSingleFileActivity::class.java).apply {
                putExtra("path", filePath)
            }
        }
    }
}
