/*
 * Shows a dialog saying that a download's destination folder is missing, with the path underlined.
 * onCreateDialog builds the dialog with no listener on its positive button. onResume then hands
 * that button to this fragment, so onClick(View) closes the dialog only once the folder exists and
 * otherwise shakes it. The neutral button goes to the DialogInterface callback, which hides the
 * dialog.
 */
package com.torlatra.torrent.presentation.ui.screen.missingdirectory

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torlatra.core.common.extension.inflate
import com.torlatra.core.common.extension.shakeAnimate
import com.torlatra.core.common.extension.substringToConcreteIndex
import com.torlatra.core.common.extension.toSpannable
import com.torlatra.torrent.R
import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.prefs.getPreferences
import com.torlatra.torrent.presentation.ui.base.ArgumentFragment
import java.io.File

@Deprecated(message = "Use MissingDirectoryDialogFragment")
class MissingDirectoryDialogFragmentOld : ArgumentFragment(), View.OnClickListener, DialogInterface.OnClickListener {
    private val downloadInfos: List<DownloadInfo> = listOf()

    /**
     * Stays 0 until onResume copies the positive button's id into it, so onClick(View) can tell
     * that button apart.
     */
    private var positiveButtonId: Int = 0

    private var viewCache: HashMap<Int, View>? = null

    private fun hideDialog() {
        // hide keeps the dialog and the fragment in place, unlike dismiss, and does nothing when
        // there is no dialog.
        dialog?.hide()
    }

    override fun clearViews() {
        viewCache?.clear()
    }

    private fun applyDownloadInfo(downloadInfo: DownloadInfo) {
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                // The loop starts at 1, skipping the first download, whose path the dialog shows;
                // with one entry or none, it only dismisses.
                downloadInfos.size.let { size ->
                    for (index in 1 until size) {
                        applyDownloadInfo(downloadInfos[index])
                    }
                    dismiss()
                }
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                val file = downloadInfos[0].destinationFolder
                // An absolute path has an empty part before its leading slash, so it needs one
                // more "/"-separated part (3 rather than 2) to reach the same storage folder.
                val indexOfStorageName = if (file.startsWith("/")) 3 else 2

                file.let { destinationFolder ->
                    val path = destinationFolder.substringToConcreteIndex("/", indexOfStorageName).let {
                        // The key always ends with "/", so one storage gives one preference key
                        // whether or not substringToConcreteIndex keeps the trailing slash.
                        if (!it.endsWith("/")) {
                            "$it/"
                        } else {
                            it
                        }
                    }
                    // The key is built from the storage path, so the false flag covers every
                    // download on that storage, not one folder.
                    getPreferences().edit().putBoolean(
                        "${path}_missPathDialog",
                        false
                    ).apply()
                }
            }
            DialogInterface.BUTTON_NEUTRAL -> {
                hideDialog()
            }
        }
    }

    override fun onClick(v: View) {
        // Only the positive button is handled, so the dialog stays open until the folder appears.
        if (v.id == positiveButtonId) {
            if (File(downloadInfos[0].destinationFolder).exists()) {
                dismiss()
            } else {
                dialog?.window?.decorView?.shakeAnimate(100)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (activity == null) {
            dismiss()
        }

        val view = activity!!.inflate(R.layout.inflate_ext_storage_not_found_dlg, null)

        // Only the displayed text is shortened: "/storage/x/Android/data/pkg/files" becomes
        // "/storage/x/.../files" when pkg is the package name.
        val destinationFolder = downloadInfos[0].destinationFolder
            .replace(
                "Android/data/",
                ""
            ).replace(
                activity!!.packageName,
                "..."
            )

        val message = destinationFolder.toSpannable().apply {
            this.setSpan(UnderlineSpan(), 0, this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        view.findViewById<TextView>(R.id.path_view)!!.text = message
        view.findViewById<TextView>(R.id.path_view)!!.setOnClickListener(this)


        AlertDialog.Builder(activity!!)
            .setMessage(R.string.apply_to_other_torrents)
            .setPositiveButton(R.string.ok, this)
            .setNegativeButton(R.string.cancel, this)
            .create()

        // AlertDialog still dismisses on a button whose listener is null, which is why onResume
        // replaces the positive one.
        return AlertDialog.Builder(activity!!)
            .setView(view)
            .setPositiveButton(R.string.repeat_btn, null)
            .setNegativeButton(R.string.cancel, null)
            .setNeutralButton(R.string.change_path, this)
            .create()
    }

    override fun onResume() {
        super.onResume()

        (dialog as AlertDialog).apply {
            // getButton returns the button only after the dialog has been shown, so this runs in
            // onResume and not in onCreateDialog.
            this.getButton(AlertDialog.BUTTON_POSITIVE).apply {
                setOnClickListener(this@MissingDirectoryDialogFragmentOld)
                positiveButtonId = this.id
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViews()
    }
}
