/*
 * Binds one file row of the torrent file list. bindItem fills the size text, checkbox and viewed
 * mark, then runs the private binders for name, title tint, progress, play icons and indentation,
 * in that order. bindClick wires the row and the checkbox on the holder. The selectable flag is
 * fixed per adapter and decides whether progress and download state appear at all. Every view is
 * looked up in holder.containerView on each bind, so the layout must contain every id used here or
 * the !! calls throw.
 */
package com.torlatra.torrent.filelist.adapter.content

import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.recycler.AdapterItem
import app.recycler.delegate.BaseDelegateAdapter
import app.recycler.delegate.DelegateViewHolder

import com.torlatra.atorrent.utils.RobotoCondensedBoldTextView
import com.torlatra.core.common.extension.dpToPx
import com.torlatra.core.common.extension.getColorCompat
import com.torlatra.core.common.extension.isLandscape
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.extension.setTint
import com.torlatra.core.common.util.setCheckedIfChanged
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.FileItem.TorrentFile

class FileListItem(private val selectable: Boolean, private val onClickListener: FileItemListener) :
    BaseDelegateAdapter<TorrentFile>(R.layout.inflate_file_list_item_content) {

    /**
     * Pixels added to the left padding for each nesting level, converted from 24dp once per
     * adapter.
     */
    private val indentStep = 24.dpToPx()
    /**
     * Resolved on first use through context, choosing the dark-theme accent in landscape, as the
     * folder rows do.
     */
    private val accentColor by lazy {
        context.getColorCompat(if (context.isLandscape()) R.color.accent_darktheme else R.color.accent)
    }

    /**
     * Runs only for selectable lists; otherwise the bar stays hidden by bindClick and the checkbox
     * keeps what bindItem set.
     */
    private fun bindProgress(holder: DelegateViewHolder, item: TorrentFile) {
        if (!selectable)
            return
        when {
            // A finished file still on disk shows a full bar and the icon instead of a checkbox; a
            // deleted file falls through to the checkbox branch even when completed.
            item.isCompleted && !item.isDeleted -> {
                holder.containerView.findViewById<ProgressBar>(R.id.fileProgress)!!.progress =
                    holder.containerView.findViewById<ProgressBar>(R.id.fileProgress)!!.max
                holder.containerView.findViewById<ImageView>(R.id.icon)!!.visibility = View.VISIBLE
                holder.containerView.findViewById<CheckBox>(R.id.checkbox)!!.visibility = View.GONE
            }
            else -> {
                val progress = item.progress
                holder.containerView.findViewById<ProgressBar>(R.id.fileProgress)!!.progress = progress
                holder.containerView.findViewById<ImageView>(R.id.icon)!!.visibility = View.GONE
                holder.containerView.findViewById<CheckBox>(R.id.checkbox)!!.visibility = View.VISIBLE
                holder.containerView.findViewById<CheckBox>(R.id.checkbox)!!.setCheckedIfChanged(item.isChecked)
            }
        }
    }

    private fun bindTitleColor(holder: DelegateViewHolder, item: TorrentFile) {
        // && binds tighter than ||, so in a selectable list a row greys out when it is toggleable,
        // or when its torrent is paused and it is not completed. For example, a paused file at 40%
        // that is not toggleable turns grey, while a paused completed one turns black with accent
        // tints.
        when {
            (item.toggleable || item.torrentIsPaused && !item.isCompleted) && selectable -> {
                holder.containerView.findViewById<RobotoCondensedBoldTextView>(R.id.title)!!
                    .setTextColor(Color.GRAY)
                holder.containerView.findViewById<CheckBox>(R.id.checkbox)!!.setTint(Color.GRAY)
                holder.containerView.findViewById<ProgressBar>(R.id.fileProgress)!!.setTint(Color.GRAY)
            }
            else -> {
                holder.containerView.findViewById<RobotoCondensedBoldTextView>(R.id.title)!!
                    .setTextColor(Color.BLACK)
                // The accent tint is set again on each bind because a recycled holder may still be
                // grey from an earlier item.
                holder.containerView.findViewById<CheckBox>(R.id.checkbox)!!.setTint(accentColor)
                holder.containerView.findViewById<ProgressBar>(R.id.fileProgress)!!.setTint(accentColor)
            }
        }
    }

    private fun bindPlayIcons(holder: DelegateViewHolder, item: TorrentFile) {
        when {
            // The viewed mark is only ever made visible here and never hidden; hiding is left to
            // bindItem, which runs first. So in a non-selectable list a file with a valid hash
            // that has been viewed still shows the mark.
            item.validHash -> {
                holder.containerView.findViewById<ImageView>(R.id.filePlayStream)!!.visibility = View.VISIBLE
                if (item.isViewed) {
                    holder.containerView.findViewById<ImageView>(R.id.viewed)!!.visibility = View.VISIBLE
                }
            }
            else -> holder.containerView.findViewById<ImageView>(R.id.filePlayStream)!!.visibility = View.GONE
        }
    }

    /**
     * Claims every position that holds a TorrentFile.
     */
    override fun isForViewType(items: List<AdapterItem<*>>, position: Int) = items[position] is TorrentFile

    /**
     * The item arrives as a lambda, so a recycled holder reports the item bound at click time
     * rather than the one present when the listeners were wired.
     */
    override fun bindClick(holder: DelegateViewHolder, item: () -> TorrentFile) = with(holder) {
        containerView.findViewById<ConstraintLayout>(R.id.layout)!!.onClick {
            approveClick(this) { onClickListener.onFileSelected(item()) }
        }
        containerView.findViewById<CheckBox>(R.id.checkbox)!!.setTint(accentColor)
        // Every checkbox tap reports onFileDeselected, whichever state the box toggles to.
        containerView.findViewById<CheckBox>(R.id.checkbox)!!.onClick {
            approveClick(this) { onClickListener.onFileDeselected(item()) }
        }

        // The bar is hidden once here because bindProgress returns early for non-selectable lists
        // and never touches it.
        if (!selectable) {
            containerView.findViewById<ProgressBar>(R.id.fileProgress)!!.visibility = View.GONE
        }
    }

    /**
     * Splits at the last dot: "a.part1.mkv" gives title "a.part1" and ext "mkv". With no dot
     * the title is the whole name and ext is empty.
     */
    private fun bindFileName(holder: DelegateViewHolder, fileName: String) {
        // A leading dot, as in ".nomedia", gives an empty title and ext "nomedia"; a trailing dot
        // gives an empty ext.
        val dotIndex = fileName.lastIndexOf('.')
        if (dotIndex != -1) {
            holder.containerView.findViewById<RobotoCondensedBoldTextView>(R.id.title)!!
                .setTextViewIfChanged(fileName.substring(0, dotIndex))
            holder.containerView.findViewById<TextView>(R.id.ext)!!
                .setTextViewIfChanged(fileName.substring(dotIndex + 1))
        } else {
            holder.containerView.findViewById<RobotoCondensedBoldTextView>(R.id.title)!!
                .setTextViewIfChanged(fileName)
            holder.containerView.findViewById<TextView>(R.id.ext)!!.setTextViewIfChanged("")
        }
    }

    private fun bindIndent(holder: DelegateViewHolder, level: Int) {
        // For example, level 2 gives a left padding of twice indentStep and the colour 2 *
        // 0x16000000 + 0x777777 = 0x2C777777; level 0 is fully transparent.
        val padding = indentStep * level
        holder.containerView.findViewById<FrameLayout>(R.id.indent)!!.setPadding(padding, 0, 0, 0)
        // grey base whose alpha grows with the nesting level
        holder.containerView.findViewById<FrameLayout>(R.id.indent)!!
            .setBackgroundColor((level * 0x16000000 + 0x777777L).toInt())
    }

    override fun bindItem(holder: DelegateViewHolder, item: TorrentFile) = with(holder) {
        containerView.findViewById<TextView>(R.id.description)!!.setTextViewIfChanged(
            when {
                // Selectable lists show displaySize, others show totalSize.
                selectable -> item.displaySize
                else -> item.totalSize
            }
        )
        containerView.findViewById<CheckBox>(R.id.checkbox)!!.setCheckedIfChanged(item.isChecked)
        // The viewed mark is reset on every bind so that a recycled row does not keep it;
        // bindPlayIcons may turn it back on.
        if (selectable) {
            containerView.findViewById<ImageView>(R.id.viewed)!!.visibility =
                if (item.isViewed) View.VISIBLE else View.GONE
        } else {
            containerView.findViewById<ImageView>(R.id.viewed)!!.visibility = View.GONE
        }

        // Order matters: bindPlayIcons must run after the viewed mark is reset above, or its
        // visibility would be overwritten.
        bindFileName(this, item.name)
        bindTitleColor(this, item)
        bindProgress(this, item)
        bindPlayIcons(this, item)
        bindIndent(this, item.deep)
    }
}
