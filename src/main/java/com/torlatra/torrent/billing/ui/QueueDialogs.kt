/*
 * Shows a warning dialog for a queued torrent, with a red accent and two buttons. Each button
 * passes the item to a different TorrentEventsListener method. The Fragment extension forwards to
 * the Context version, and does nothing when there is no context.
 */
package com.torlatra.torrent.billing.ui

import android.content.Context
import androidx.fragment.app.Fragment
import com.torlatra.torrent.R
import com.torlatra.torrent.dialog.InputDialogBuilder
import com.torlatra.torrent.downloadlist.MainTorrentItem

fun Context.showInQueueDialogFragment(item: MainTorrentItem, callback: TorrentEventsListener) {
    val dialogView = InputDialogBuilder(this)
            .apply {
                setAccentColor(R.color.redtransparent)
                setTitle(R.string.warning)
                setMessageRes(R.string.torrent_in_queue_msg)
                setHeaderIcon(R.drawable.status_warning)
                // This button sends the item to onTorrentDeleted and then dismisses the dialog
                // itself.
                setActionButton(R.string.more_info) { dialog, which ->
                    callback.onTorrentDeleted(item)
                    dialog.dismiss()
                }
                // This lambda calls onTorrentAddedToList but does not call dismiss, unlike the
                // action button.
                setPositiveButton(R.string.begin_download) { dialog, which ->
                    callback.onTorrentAddedToList(item)
                }
            }
            .build()
    dialogView.show()
}

fun Fragment.showInQueueDialogFragment(item: MainTorrentItem, callback: TorrentEventsListener) {
    this.context?.showInQueueDialogFragment(item, callback)
}
