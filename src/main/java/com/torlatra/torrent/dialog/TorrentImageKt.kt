package com.torlatra.torrent.dialog

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.torlatra.core.common.extension.getViewHolderContext
import com.torlatra.torrent.R

/**
 * Maps displayed text back to a group by comparing it with the strings in the current locale. Text
 * that matches none of them, including the paused label, falls through to PAUSED. If two statuses
 * share a text, the earlier branch wins. This matches TorrentStatus.group, and the two must
 * change together.
 */
fun Context.getTorrentImageType(statusText: String): TorrentStatus.StatusGroup {
    return if (statusText == getString(R.string.status_queued_for_checking)
        || statusText == getString(R.string.status_checking_files)
        || statusText == getString(R.string.status_checking_resume_data)
        || statusText == getString(R.string.status_creating)
        || statusText == getString(R.string.status_queued)) {
        TorrentStatus.StatusGroup.QUEUE
    } else if (statusText == getString(R.string.status_downloading_metadata)
        || statusText == getString(R.string.status_downloading)) {
        TorrentStatus.StatusGroup.DOWNLOAD
    } else if (statusText == getString(R.string.status_finished)
        || statusText == getString(R.string.status_seeding)
        || statusText == getString(R.string.status_allocating)) {
        TorrentStatus.StatusGroup.FINISHED
    } else if (statusText == getString(R.string.status_torrent_file_not_found)
        || statusText == getString(R.string.peers_not_found)
        || statusText == getString(R.string.file_missing)
        || statusText == getString(R.string.error_path_unavailable)
        || statusText == getString(R.string.status_error)) {
        TorrentStatus.StatusGroup.ERROR
    } else {
        TorrentStatus.StatusGroup.PAUSED
    }
}

/**
 * Resolves the strings with the view holder's context.
 */
fun RecyclerView.ViewHolder.getTorrentImageType(statusText: String): TorrentStatus.StatusGroup {
    return getViewHolderContext().getTorrentImageType(statusText)
}
