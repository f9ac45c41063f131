/*
 * Shows a warning-styled information dialog about a torrent, built through InputDialogBuilder. Its
 * positive button passes the item to a TorrentCompletedListener and then closes the dialog. The
 * Fragment extension forwards to the Context version.
 */
package com.torlatra.torrent.billing.ui

import android.content.Context
import androidx.fragment.app.Fragment
import com.torlatra.torrent.R
import com.torlatra.torrent.dialog.InputDialogBuilder
import com.torlatra.torrent.downloadlist.MainTorrentItem

fun Context.showExplanationDialogFragment(item: MainTorrentItem, callback: TorrentCompletedListener) {
    val dialogView = InputDialogBuilder(this)
            .apply {
                setPositiveButton(R.string.change_path) { dialog, which ->
                    callback.onTorrentCompleted(item)
                    // Dismissed after the listener has been called.
                    dialog.dismiss()
                }
                setMessageRes(R.string.queue_explanation)
                setTitle(R.string.more_info)
                setHeaderIcon(R.drawable.status_warning)
            }
            .build()
    dialogView.show()
}

fun Fragment.showExplanationDialogFragment(item: MainTorrentItem, callback: TorrentCompletedListener) {
    // When the fragment has no context, for example when it is detached, the call does nothing.
    this.context?.showExplanationDialogFragment(item, callback)
}
