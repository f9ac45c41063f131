/*
 * Displays download entries in a Leanback master list and forwards click, focus and long-click
 * events as DownloadInfo values. The list is filled only through setItems, which swaps in a full
 * snapshot and redraws every row. Each bind derives the title, progress, a paused highlight, a
 * path subtext with a speed label, and a status icon from one DownloadInfo.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui.master.torrents.list

import android.view.View
import com.torlatra.torrent.R
import com.torlatra.torrent.dialog.TorrentStatus
import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.presentation.ui.leanback.ui.master.LeanbackMasterAdapter
import com.torlatra.torrent.presentation.ui.leanback.ui.master.LeanbackMasterViewHolder

/**
 * Status value with its own icon rule in getStatusIcon, which then depends on the item's isPaused
 * flag.
 */
private const val INCORRECT_STATUS = -1

internal class TorrentListAdapter(onItemClickListener: (DownloadInfo) -> Unit,
                                  onItemFocusListener: (DownloadInfo) -> Unit,
                                  onLongItemClickListener: (DownloadInfo) -> Boolean)
    : LeanbackMasterAdapter() {

    private val items: MutableList<DownloadInfo> = mutableListOf()

    init {
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Replaces the whole list, e.g. with each new snapshot of the downloads.
     */
    fun setItems(newItems: List<DownloadInfo>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Stable ids come from torrentHash, so an entry keeps its id across snapshots even when its
     * position shifts.
     */
    override fun getItemId(position: Int): Long = items[position].torrentHash

    /**
     * The three handlers are built once and shared by every holder; getOrNull drops events for a
     * position that no longer exists after the list was replaced.
     */
    private val itemClickHandler: (position: Int) -> Unit = { position ->
        items.getOrNull(position)?.let(onItemClickListener)
    }

    private val itemFocusHandler: (position: Int) -> Unit = { position ->
        items.getOrNull(position)?.let(onItemFocusListener)
    }

    /**
     * A missing item yields false, so the long click is reported as unhandled.
     */
    private val itemLongClickHandler: (position: Int) -> Boolean = { position ->
        items.getOrNull(position)?.let(onLongItemClickListener) ?: false
    }

    override fun createViewHolder(viewType: Int, view: View): LeanbackMasterViewHolder {
        return super.createViewHolder(viewType, view).also { holder ->
            holder.onItemClickListener = itemClickHandler
            holder.onItemLongClickListener = itemLongClickHandler
            holder.onItemFocusListener = itemFocusHandler
        }
    }

    override fun onBindViewHolder(holder: LeanbackMasterViewHolder,
                                  position: Int) {
        val item = items[position]
        // Ordinal of the status enum, which getStatusIcon and the sorting check compare against
        // fixed numbers.
        val status = item.status.ordinal

        val percent = item.percent
        holder.showFileProgress(percent)

        holder.setText(item.toString())
        val isPaused = isPaused(item)
        // The highlight comes from TorrentStatus.PAUSED, while the icon for INCORRECT_STATUS reads
        // the separate isPaused property.
        holder.setHighlighted(isPaused)

        val statusText = getArrowLabel(item)
        val path = item.path
        // The path is the first subtext and the speed label the second; the label may be empty.
        holder.setSubtexts(path, statusText)

        val iconRes = getStatusIcon(item, status)
        val statusIsSorting = status == 1
        holder.setProgressState(iconRes, statusIsSorting)
    }

    companion object {
        private fun isPaused(item: DownloadInfo): Boolean {
            return item.status == TorrentStatus.PAUSED
        }

        // Maps the status sort order to the icon shown next to the item
        private fun getStatusIcon(item: DownloadInfo,
                                  status: Int): Int {
            return when (status) {
                INCORRECT_STATUS -> when {
                    item.isPaused -> R.drawable.pause_gray
                    else -> R.drawable.ic_status_error_48dp
                }
                2, 3 -> R.drawable.play_accent
                4, 5, 6 -> R.drawable.ic_tick
                8 -> R.drawable.pause_gray
                10, 12, 13, 14 -> R.drawable.ic_status_error_48dp
                else -> R.drawable.dots_horizontal_gray
            }
        }

        /**
         * An unfinished item shows a down arrow and its download speed, but only above the KB
         * threshold. A finished item shows an up arrow and its upload speed only if it is not paused
         * and still has transfer activity. Otherwise the label is empty.
         */
        private fun getArrowLabel(item: DownloadInfo): String {
            return if (!item.isFinished) {
                if (!item.isSpeedAboveKb) {
                    ""
                }
                else {
                    "\u2193${item.downloadSpeedText}"
                }
            }
            else if (item.hasTransferActivity && !isPaused(item)) {
                "\u2191${item.uploadSpeedText}"
            }
            else {
                ""
            }
        }
    }
}
