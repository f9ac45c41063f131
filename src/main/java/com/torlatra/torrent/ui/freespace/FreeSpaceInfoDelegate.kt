/*
 * Binds storage entries into list rows that show a name, a fill bar and the free space in
 * gigabytes, for a delegate-based recycler adapter. bindClick makes a row tap, once approveClick
 * lets it through, smooth-scroll to the next row, wrapping from the last row to the first. That
 * wrap depends on itemCount, which callers must keep current through setItemCount. bindItem sets
 * the texts and the progress, then restyles the bar according to selectionMode, which is set
 * through setSelectionMode.
 */
package com.torlatra.torrent.ui.freespace

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.recycler.AdapterItem
import app.recycler.delegate.BaseDelegateAdapter
import app.recycler.delegate.DelegateViewHolder
import com.torlatra.core.common.extension.dpToPx
import com.torlatra.core.common.extension.isNightMode
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.extension.setTint
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.dialog.StorageModel

class FreeSpaceInfoDelegate : BaseDelegateAdapter<StorageModel>(R.layout.inflate_free_space_info_item) {
    companion object {
        /**
         * 4 dp converted to pixels once per process; it is used as the bar's starting primary and
         * secondary progress, not as view padding.
         */
        private val padding = 4.dpToPx()
    }

    private var selectionMode = false
    /**
     * Must match the adapter's row count for the wrap in nextPosition; while it stays 0, no real
     * position triggers the wrap.
     */
    private var itemCount = 0

    /**
     * Read from the context once, on first use, so this delegate instance keeps that theme for its
     * lifetime.
     */
    private val darkTheme by lazy { context.isNightMode() }

    override fun isForViewType(items: List<AdapterItem<*>>, position: Int): Boolean = items[position] is StorageModel

    override fun bindClick(holder: DelegateViewHolder, item: () -> StorageModel): Unit = with(holder) {
        containerView.findViewById<LinearLayout>(R.id.layout)!!.onClick {
            approveClick(holder) { scrollToNextItem(holder) }
        }

        containerView.findViewById<ProgressBar>(R.id.progress_bar)!!.apply {
            progress = padding
            secondaryProgress = padding
        }
    }

    override fun bindItem(holder: DelegateViewHolder, item: StorageModel) = with(holder) {
        // The short name wins whenever it is non-empty; an empty short name falls back to the full
        // name.
        val name: String = if (item.shortName.isNotEmpty()) item.shortName else item.name
        containerView.findViewById<TextView>(R.id.title)!!.setTextViewIfChanged(name)
        // Converted with toInt, so a fractional progress such as 42.9 shows as 42.
        containerView.findViewById<ProgressBar>(R.id.progress_bar)!!.progress = item.progress.toInt()
        containerView.findViewById<TextView>(R.id.free_space)!!.setTextViewIfChanged(formatFreeSpace(item))

        // Runs after the progress value is set, on every bind, so a recycled row is restyled for
        // the current selectionMode.
        applyProgressStyle(this)
    }

    private fun applyProgressStyle(holder: DelegateViewHolder) {
        holder.containerView.findViewById<ProgressBar>(R.id.progress_bar)!!.apply {
            // A new drawable is loaded on each bind; in selection mode no tint or background is
            // applied on top of it.
            progressDrawable = ContextCompat.getDrawable(context, R.drawable.size_progress_bar)
            if (!selectionMode) {
                if (darkTheme) {
                    setTint(ContextCompat.getColor(context, R.color.accent_darktheme))
                }
                setBackgroundColor(ContextCompat.getColor(context, R.color.primary_dark))
            }
        }
    }

    private fun formatFreeSpace(item: StorageModel): SpannableString {
        // Bytes to binary gigabytes: 5,368,709,120 bytes gives 5.0.
        val freeSpaceGigabytes: Double = item.freeSpace / (1024.0 * 1024.0 * 1024.0)

        // Whole gigabytes from 10 GB up, one decimal place below
        val text: String = if (freeSpaceGigabytes >= 10) {
            freeSpaceGigabytes.toInt().toString() + " GB"
        } else {
            // Truncates to one decimal place rather than rounding: 7.98 becomes 79, then "7.9 GB".
            // From 10 up the branch above truncates to whole units, so 12.7 shows "12 GB".
            val i: Double = (freeSpaceGigabytes * 10).toInt().toDouble()
            (i / 10).toString() + " GB"
        }

        val attributedString = SpannableString(text)
        // Only the unit after the space ("GB") is sized to 16 dip, because the true flag makes the
        // size density-independent; the number keeps the view's own text size.
        attributedString.setSpan(
            AbsoluteSizeSpan(16, true),
            text.indexOf(" ") + 1,
            text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return attributedString
    }

    /**
     * Affects only rows bound after the call; nothing here triggers a rebind.
     */
    fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
    }

    private fun nextPosition(holder: DelegateViewHolder): Int = when {
        // With itemCount 5, a tap on position 4 scrolls to 0, while a tap on position 2 scrolls to
        // 3.
        holder.adapterPosition == itemCount - 1 -> 0
        else -> holder.adapterPosition + 1
    }

    private fun scrollToNextItem(holder: DelegateViewHolder) = recyclerView.smoothScrollToPosition(nextPosition(holder))

    fun setItemCount(itemCount: Int) {
        this.itemCount = itemCount
    }
}
