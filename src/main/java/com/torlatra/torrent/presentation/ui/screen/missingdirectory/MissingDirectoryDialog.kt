/*
 * Shows a dialog for downloads whose save folder is missing, with the current path underlined and
 * buttons to retry, cancel or pick a new folder. The dialog is built in onCreateDialog with empty
 * button listeners; onCreateView adds the real handlers once the dialog shows and sends Dismiss,
 * which makes the presenter report path changes and folder results as state. The host activity
 * picks the new folder. When the presenter reports a new folder and other downloads remain,
 * renderState asks once whether to move them too. Once ClearPath sets itemsMoved, the dialog
 * closes.
 */
package com.torlatra.torrent.presentation.ui.screen.missingdirectory

import android.app.Dialog
import android.os.Bundle
import android.text.Spannable
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torlatra.core.common.extension.argumentLong
import com.torlatra.core.common.extension.argumentLongArray
import com.torlatra.core.common.extension.fileExists
import com.torlatra.core.common.extension.hideDecorView
import com.torlatra.core.common.extension.inflate
import com.torlatra.core.common.extension.negativeButton
import com.torlatra.core.common.extension.neutralButton
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.extension.positiveButton
import com.torlatra.core.common.extension.substringToConcreteIndex
import com.torlatra.core.common.extension.toSpannable
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.prefs.getPreferences
import com.torlatra.torrent.filemanager2.FileManagerMode
import com.torlatra.torrent.presentation.ui.base.mvi.EmptyState
import com.torlatra.torrent.presentation.ui.base.mvi.MviFragment
import com.torlatra.torrent.presentation.ui.screen.missingdirectory.mvi.MissingDirectoryEffect
import com.torlatra.torrent.presentation.ui.screen.missingdirectory.mvi.MissingDirectoryViewState
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class MissingDirectoryDialog : MviFragment<MissingDirectoryEffect, MissingDirectoryViewState, EmptyState>() {

    companion object Factory {
        /**
         * Rejects an empty list. When clickedItem is null, the first id is used, so ids [5, 7]
         * with null store clickedDownload 5.
         */
        operator fun invoke(idsItemsWithMissedPath: List<Long>, clickedItem: Long?): MissingDirectoryDialog {
            if (idsItemsWithMissedPath.isEmpty())
                throw IllegalArgumentException("idsItemsWithMissedPath was not be empty")

            return MissingDirectoryDialog().withArguments {
                putLongArray("downloads", idsItemsWithMissedPath.toLongArray())
                putLong("clickedDownload", clickedItem ?: idsItemsWithMissedPath.first())
            }
        }
    }

    /**
     * The cast fails when the host activity does not implement MissingDirectoryListener.
     */
    private val navigator by lazy { activity as MissingDirectoryListener }

    private val downloadIds: List<Long> by lazy { argumentLongArray("downloads").value.toList() }
    private val clickedDownload: Long by argumentLong("clickedDownload")

    /**
     * Inflated once, on first access, and shared by onCreateDialog and renderState, so both work
     * on the same view.
     */
    private val dialogView: View by lazy { activity!!.inflate(R.layout.inflate_ext_storage_not_found_dlg) }

    /**
     * Makes sure the follow-up question is shown at most once for each fragment instance, even
     * though every later state still has haveItemsAfterMovingFirst set.
     */
    private var isFirstRender = true

    override fun createViewModel(): MissingDirectoryPresenter =
        getViewModel(clazz = MissingDirectoryPresenter::class) {
            // The download ids and the clicked id are passed as Koin parameters when the view
            // model is fetched.
            parametersOf(downloadIds, clickedDownload)
        }

    // Nothing is cached: dialogView lives as long as the fragment.
    override fun clearViews() {
    }

    override fun renderState(state: MissingDirectoryViewState) {
        val pathText = dialogView.findViewById<TextView>(R.id.path_view)!!
        // A null path is shown as empty text.
        pathText.setTextViewIfChanged(state.path.orEmpty().formatPath())

        if (state.haveItemsAfterMovingFirst && isFirstRender) {
            isFirstRender = false

            activity!!.let { activity ->
                AlertDialog.Builder(activity)
                .setMessage(getString(R.string.apply_to_other_torrents, state.newPath))
                .setCancelable(false)
                .setPositiveButton(R.string.ok) { _, _ ->
                    val alertDialog = dialog as AlertDialog
                    // These are the buttons of the missing-folder dialog, not of this prompt.
                    // Turning them off stops a retry or cancel while the other downloads are being
                    // moved.
                    alertDialog.positiveButton.isEnabled = false
                    alertDialog.negativeButton.isEnabled = false
                    dispatchIntent(MissingDirectoryEffect.Confirm)
                }
                .setNegativeButton(R.string.cancel) { _, _ ->
                    val relativeToStorage = getState()?.path.orEmpty()
                    // For a path that starts with "/", one more separator is counted, because the
                    // leading slash is also a "/".
                    val rootPath = relativeToStorage.substringToConcreteIndex(
                        "/", if (relativeToStorage.startsWith("/")) 3 else 2
                    )
                    // The key always has a slash before the suffix, so "/storage/abc" becomes
                    // "/storage/abc/_missPathDialog".
                    val missPathDialogKey = (if (rootPath.endsWith("/")) rootPath else rootPath + "/")
                        .plus("_missPathDialog")
                    // Saves false under that folder's key and closes the dialog without moving the
                    // other downloads.
                    getPreferences().edit()
                        .putBoolean(missPathDialogKey, false)
                        .apply()
                    dismiss()
                }
                .create().show()
            }
        }

        // itemsMoved is set only by ClearPath.
        if (state.itemsMoved) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without an activity, dialogView cannot be inflated, so the fragment dismisses itself and
        // returns the base dialog.
        if (activity == null) {
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }

        // Buttons get null listeners here. The positive and neutral handlers are attached in
        // onCreateView's show listener, once the buttons exist.
        return AlertDialog.Builder(context!!)
                .setView(dialogView)
            .setPositiveButton(R.string.repeat_btn, null)
            .setNegativeButton(R.string.cancel, null)
            .setNeutralButton(R.string.change_path, null)
            .create()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.setOnShowListener {
            val alertDialog = it as AlertDialog
            alertDialog.positiveButton.onClick {
                val path = getState()?.path

                // Closes only when the current path exists on disk. Otherwise the dialog shakes
                // and stays open.
                if (path != null && fileExists(path)) {
                    dismiss()
                } else {
                    hideDecorView(alertDialog)
                }
            }
            alertDialog.neutralButton.onClick {
                // The dialog is hidden, not dismissed, so the fragment and its presenter stay
                // alive while the host activity picks a folder.
                alertDialog.hide()
                navigator.onDirectoryChosen(FileManagerMode.SELECT_DESTINATION, getState()?.path.orEmpty())
            }
        }
        // Dispatched on every onCreateView, so a recreated view registers Dismiss again.
        dispatchIntent(MissingDirectoryEffect.Dismiss)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Removes "Android/data/" (case-sensitive) and replaces the package name with "...". With
     * package "p.kg", "/sd/Android/data/p.kg/files" becomes "/sd/.../files", and then the whole
     * text is underlined.
     */
    private fun String.formatPath() =
        this.replace("Android/data/", "", false)
        .replace(context!!.packageName, "...").toSpannable().apply {
        setSpan(UnderlineSpan(), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

}
