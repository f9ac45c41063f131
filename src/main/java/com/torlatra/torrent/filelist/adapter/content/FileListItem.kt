package com.torlatra.torrent.filelist.adapter.content

import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.recycler.delegate.BaseDelegateAdapter
import app.recycler.delegate.DelegateViewHolder

import com.torlatra.core.common.customview.RobotoCondensedBoldTextView
import com.torlatra.core.common.extension.colorOf
import com.torlatra.core.common.extension.dpToPx
import com.torlatra.core.common.extension.isDarkTheme
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.extension.setCheckBoxTint
import com.torlatra.core.common.extension.setTint
import com.torlatra.core.common.util.setCheckedIfChanged
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.ViewIds
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.TorrentFile

/**
 * Row delegate for TorrentFile items. In selectable mode a row shows progress, a checkbox and a
 * completed icon; otherwise only the name, size and indent.
 */
class FileListItem(private val selectable: Boolean, private val onClickListener: FileItemListener) :
    BaseDelegateAdapter<TorrentFile>(R.layout.inflate_file_list_item_content) {

    /**
     * 24 dp converted to pixels once; one nesting level indents by this amount.
     */
    private val indentStep = dpToPx(24)
    /**
     * Resolved on first use through getContext(), choosing the dark-theme accent when the theme is
     * dark.
     */
    private val accentColor by lazy {
        getContext().colorOf(if (getContext().isDarkTheme()) R.color.accent_darktheme else R.color.accent)
    }

    /**
     * Does nothing in non-selectable mode, where onCreated has already hidden the progress bar. A
     * completed, undeleted file gets a full bar and the icon instead of the checkbox.
     */
    private fun bindProgress(holder: DelegateViewHolder, item: TorrentFile) {
        if (!selectable)
            return
        when {
            item.isCompleted && !item.isDeleted -> {
                holder.containerView.findViewById<ProgressBar>(ViewIds.fileProgress).progress =
                    holder.containerView.findViewById<ProgressBar>(ViewIds.fileProgress).max
                holder.containerView.findViewById<ImageView>(ViewIds.icon).visibility = View.VISIBLE
                holder.containerView.findViewById<CheckBox>(ViewIds.checkbox).visibility = View.GONE
            }
            else -> {
                val progress = item.progress
                holder.containerView.findViewById<ProgressBar>(ViewIds.fileProgress).progress = progress
                holder.containerView.findViewById<ImageView>(ViewIds.icon).visibility = View.GONE
                holder.containerView.findViewById<CheckBox>(ViewIds.checkbox).visibility = View.VISIBLE
                holder.containerView.findViewById<CheckBox>(ViewIds.checkbox).setCheckedIfChanged(item.isChecked)
            }
        }
    }

    private fun bindTitleColor(holder: DelegateViewHolder, item: TorrentFile) {
        when {
            (item.isToggleable || item.isTorrentPaused && !item.isCompleted) && selectable -> {
                holder.containerView.findViewById<RobotoCondensedBoldTextView>(ViewIds.title)
                    .setTextColor(Color.GRAY)
                holder.containerView.findViewById<CheckBox>(ViewIds.checkbox).setCheckBoxTint(Color.GRAY)
                holder.containerView.findViewById<ProgressBar>(ViewIds.fileProgress).setTint(Color.GRAY)
            }
            else -> {
                holder.containerView.findViewById<RobotoCondensedBoldTextView>(ViewIds.title)
                    .setTextColor(Color.BLACK)
                holder.containerView.findViewById<CheckBox>(ViewIds.checkbox).setCheckBoxTint(accentColor)
            }
        }
    }

    /**
     * This only ever makes the viewed mark visible; in selectable mode onBind resets it before
     * this runs.
     */
    private fun bindPlayIcons(holder: DelegateViewHolder, item: TorrentFile) {
        when {
            item.hasValidHash() -> {
                holder.containerView.findViewById<ImageView>(ViewIds.filePlayStream).visibility = View.VISIBLE
                if (item.isViewed) {
                    holder.containerView.findViewById<ImageView>(ViewIds.viewed).visibility = View.VISIBLE
                }
            }
            else -> holder.containerView.findViewById<ImageView>(ViewIds.filePlayStream).visibility = View.GONE
        }
    }

    override fun isForItem(items: List<*>, position: Int) = items[position] is TorrentFile

    /**
     * Runs once per holder. The item lambda is evaluated on click, so a recycled row reports the
     * item it is currently bound to.
     */
    override fun DelegateViewHolder.onCreated(item: () -> TorrentFile) {
        containerView.findViewById<ConstraintLayout>(ViewIds.layout).onClick {
            approveClick(this) { onClickListener.onFileSelected(item()) }
        }
        containerView.findViewById<CheckBox>(ViewIds.checkbox).setCheckBoxTint(accentColor)
        containerView.findViewById<CheckBox>(ViewIds.checkbox).onClick {
            approveClick(this) { onClickListener.onFileDeselected(item()) }
        }

        // bindProgress returns early when not selectable, so the bar is hidden once here.
        if (!selectable) {
            containerView.findViewById<ProgressBar>(ViewIds.fileProgress).visibility = View.GONE
        }
    }

    /**
     * Splits at the last dot: "a.part1.mkv" gives title "a.part1" and ext "mkv". With no dot
     * neither view is updated.
     */
    private fun bindFileName(holder: DelegateViewHolder, fileName: String) {
        val dotIndex = fileName.lastIndexOf('.')
        if (dotIndex != -1) {
            holder.containerView.findViewById<RobotoCondensedBoldTextView>(ViewIds.title)
                .setTextViewIfChanged(fileName.substring(0, dotIndex))
            holder.containerView.findViewById<TextView>(ViewIds.ext)
                .setTextViewIfChanged(fileName.substring(dotIndex + 1))
        }
    }

    /**
     * Level 0 gives 0x00777777, fully transparent. Alpha rises by 0x16 per level, reaching 0xF2 at
     * level 11. At level 12 the Int product exceeds 32 bits, only the low byte remains, and alpha
     * wraps to 0x08.
     */
    private fun bindIndent(holder: DelegateViewHolder, level: Int) {
        val padding = indentStep * level
        holder.containerView.findViewById<FrameLayout>(ViewIds.indent).setPadding(padding, 0, 0, 0)
        // grey base whose alpha grows with the nesting level
        holder.containerView.findViewById<FrameLayout>(ViewIds.indent)
            .setBackgroundColor((level * 0x16000000 + 0x777777L).toInt())
    }

    override fun DelegateViewHolder.onBind(item: TorrentFile) {
        // Selectable rows show displaySize and others show totalSize.
        containerView.findViewById<TextView>(ViewIds.description).setTextViewIfChanged(
            when {
                selectable -> item.displaySize
                else -> item.totalSize
            }
        )
        // Kept here because bindProgress skips the checkbox in non-selectable mode.
        containerView.findViewById<CheckBox>(ViewIds.checkbox).setCheckedIfChanged(item.isChecked)
        if (selectable) {
            containerView.findViewById<ImageView>(ViewIds.viewed).visibility =
                if (item.isViewed) View.VISIBLE else View.GONE
        }

        bindFileName(this, item.name)
        bindTitleColor(this, item)
        bindProgress(this, item)
        bindPlayIcons(this, item)
        bindIndent(this, item.deep)
    }
}
