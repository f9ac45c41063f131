/*
 * Binds torrent entries into list rows and routes row gestures to a TorrentStateListener. Every
 * gesture goes through approveClick, which calls back only when the holder has an adapter position
 * and clickEnabled is true. A tap reports onTorrentResumed, a long press reports onTorrentRemoved,
 * and a tap on the state icon reports onTorrentPaused, swapping the icon with an animation first
 * when not in selection mode. bindItem fills the texts and progress, then bindStatus sets the icon
 * and status label. bindSelectionState runs last, so in selection mode its checkbox or empty icon
 * overrides the status icon. Colors and animations are resolved lazily from the context on first
 * use.
 */
package com.torlatra.torrent.ui.torrentitem

import android.graphics.Color
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.recycler.AdapterItem
import app.recycler.delegate.BaseDelegateAdapter
import app.recycler.delegate.DelegateViewHolder
import app.recycler.hasPosition
import com.torlatra.core.common.extension.dpToPx
import com.torlatra.core.common.extension.getColorCompat
import com.torlatra.core.common.extension.getViewHolderContext
import com.torlatra.core.common.extension.isNightMode
import com.torlatra.core.common.extension.loadAnimation
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.extension.onLongClick
import com.torlatra.core.common.extension.setImageResourceAnimated
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.dialog.TorrentStatus
import com.torlatra.torrent.dialog.getTorrentImageType
import com.torlatra.torrent.downloadlist.MainTorrentItem
import com.torlatra.torrent.format.formatDuration

class TorrentItemDelegate(
    private val onClickListener: TorrentStateListener
) : BaseDelegateAdapter<MainTorrentItem>(R.layout.torrent_item_content) {
    companion object {
        private val padding = 4.dpToPx()
    }

    /**
     * Read on every bind and on each state-icon tap; changing it does not rebind rows by itself.
     */
    var selectionMode = false
    /**
     * False by default, so every gesture is rejected until a caller turns it on.
     */
    var clickEnabled = false

    private val darkTheme by lazy { context.isNightMode() }

    private val accentColor by lazy { context.getColorCompat(if (darkTheme) R.color.accent_darktheme else R.color.accent) }

    private val secondaryColor by lazy { context.getColorCompat(if (darkTheme) android.R.color.white else R.color.gray) }

    private val darkerGrayColor by lazy { context.getColorCompat(R.color.darker_gray) }

    private val scaleInAnimation by lazy { context.loadAnimation(R.anim.scale_x_in) }

    private val scaleOutAnimation by lazy { context.loadAnimation(R.anim.scale_x_out) }

    override fun isForViewType(items: List<AdapterItem<*>>, position: Int): Boolean = items[position] is MainTorrentItem

    /**
     * The callback is skipped and false returned when the holder has no position or clicks are
     * disabled. The position passed in is not used by the callbacks in this class, which read
     * item() instead.
     */
    override fun approveClick(holder: DelegateViewHolder, callback: (position: Int) -> Unit): Boolean {
        Log.d("MatinTorrentDelegate", "ApproveClick")
        if (holder.hasPosition() && clickEnabled) {
            callback(holder.adapterPosition)
            return true
        }

        return false
    }

    override fun bindClick(holder: DelegateViewHolder, item: () -> MainTorrentItem): Unit = with(holder) {
        containerView.findViewById<FrameLayout>(R.id.layout)!!.onClick {
            approveClick(holder) {
                // item() is evaluated at click time, so the listener gets the item currently bound
                // to this holder, not the one bound when the listener was set.
                onClickListener.onTorrentResumed(item())
            }
        }

        containerView.findViewById<FrameLayout>(R.id.layout)!!.onLongClick {
            approveClick(holder) {
                onClickListener.onTorrentRemoved(item())
            }
        }

        containerView.findViewById<ImageView>(R.id.torrent_state_image)!!.onClick {
            approveClick(holder) {
                val _item: MainTorrentItem = item()
                // A DOWNLOAD-group item switches to the paused icon and a PAUSED-group item to the
                // downloading icon. Other groups and selection mode leave the icon alone, but the
                // listener is called in every case.
                if (!selectionMode) { // Swap the icon before the listener is notified
                    if (_item.status.group == TorrentStatus.StatusGroup.DOWNLOAD) {
                        containerView.findViewById<ImageView>(R.id.torrent_state_image)!!.setImageResourceAnimated(
                            TorrentStatus.PAUSED.iconRes, scaleInAnimation, scaleOutAnimation
                        )
                    } else if (_item.status.group == TorrentStatus.StatusGroup.PAUSED) {
                        containerView.findViewById<ImageView>(R.id.torrent_state_image)!!.setImageResourceAnimated(
                            TorrentStatus.DOWNLOADING.iconRes, scaleInAnimation, scaleOutAnimation
                        )
                    }
                }

                onClickListener.onTorrentPaused(_item)
            }
        }
        // A starting value set when clicks are bound; bindItem overwrites it with the item's
        // progress.
        containerView.findViewById<ProgressBar>(R.id.download_progress)!!.apply {
            progress = padding
        }
    }

    override fun bindItem(holder: DelegateViewHolder, item: MainTorrentItem): Unit = with(holder) {
        // A speed counts as stalled when it is empty or its first character is '0', so both "0
        // KB/s" and "0.5 MB/s" hide the speed and time-left texts.
        val isStalledSpeed = item.speed.isEmpty() || item.speed.first() == '0'
        containerView.findViewById<TextView>(R.id.name)!!.setTextViewIfChanged(item.name)
        containerView.findViewById<TextView>(R.id.size)!!.setTextViewIfChanged(item.size)
        containerView.findViewById<TextView>(R.id.peer_count)!!.setTextViewIfChanged(item.peerCount.toString() + " " + getString(R.string.peers))
        containerView.findViewById<ProgressBar>(R.id.download_progress)!!.apply {
            progress = item.progress
        }
        // The arrow prefix shows direction: down while downloading, up otherwise.
        containerView.findViewById<TextView>(R.id.speed)!!.setTextViewIfChanged(if (isStalledSpeed) "" else {
            if (item.isDownloading) getString(R.string.arrow_down) + item.speed else getString(R.string.arrow_up) + item.speed
        })
        // Left blank when there is no estimate (0) or the speed is stalled.
        containerView.findViewById<TextView>(R.id.time_left)!!.setTextViewIfChanged(if (item.timeLeft == 0L || isStalledSpeed) "" else formatDuration(getViewHolderContext(), item.timeLeft))

        bindStatus(this, item)
        // Must follow bindStatus, because in selection mode it replaces the status icon and status
        // text color that bindStatus set.
        bindSelectionState(this, item)
    }

    private fun bindSelectionState(holder: DelegateViewHolder, item: MainTorrentItem) {
        // Uses the row background to mark selection in both modes, not only in selection mode.
        if (item.isSelected) {
            holder.itemView.setBackgroundResource(R.color.gray_transparent)
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT)
        }
        if (selectionMode) {
            if (item.isSelected) {
                holder.containerView.findViewById<ImageView>(R.id.torrent_state_image)!!.setImageResource(R.drawable.ic_check_box_grey600_48dp)
            } else {
                // Resource 0 clears the image, so unselected rows show no icon in selection mode.
                holder.containerView.findViewById<ImageView>(R.id.torrent_state_image)!!.setImageResource(0)
            }
            holder.containerView.findViewById<TextView>(R.id.status)!!.setTextColor(secondaryColor)
        } else {
            holder.containerView.findViewById<ImageView>(R.id.torrent_state_image)!!.setImageResource(item.status.iconRes)
        }
    }

    private fun bindStatus(holder: DelegateViewHolder, item: MainTorrentItem) {
        // The else-if condition is the exact complement of this one, so one of the two drawables
        // is always set before the group check below.
        if (!selectionMode && item.isChecking) {
            holder.containerView.findViewById<ImageView>(R.id.torrent_state_image)!!.setImageDrawable(ContextCompat.getDrawable(holder.getViewHolderContext(), R.drawable.ic_status_checking_48dp))
        } else if (selectionMode || !item.isChecking) {
            holder.containerView.findViewById<ImageView>(R.id.torrent_state_image)!!.setImageDrawable(ContextCompat.getDrawable(holder.getViewHolderContext(), R.drawable.ic_status_downloading_48dp))
        }
        // The status label read here is still the one from the previous bind, because it is
        // updated only below. When getTorrentImageType of that label differs from the new group,
        // the group icon replaces the drawable set above; otherwise that drawable stays.
        if (holder.getTorrentImageType(holder.containerView.findViewById<TextView>(R.id.status)!!.text.toString()) != item.status.group) {
            holder.containerView.findViewById<ImageView>(R.id.torrent_state_image)!!.setImageResource(item.status.iconRes)
        }
        holder.containerView.findViewById<TextView>(R.id.status)!!.setTextViewIfChanged(getString(item.status.textRes))
        // Precedence: error is red, otherwise paused uses the secondary color, and everything else
        // uses darker gray.
        holder.containerView.findViewById<TextView>(R.id.status)!!.setTextColor(if (item.isError) Color.RED else if (item.isPaused) secondaryColor else darkerGrayColor)
    }
}
