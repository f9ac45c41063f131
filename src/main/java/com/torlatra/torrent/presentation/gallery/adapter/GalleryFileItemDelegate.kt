/*
 * Binds file rows in the gallery list: the title, a location marker, a description line whose
 * content depends on whether the list shows downloads, and a left indent scaled by nesting depth.
 * bindItem runs these steps in turn. bindClick wires the row tap to the listener and reads the
 * item through a lambda, so a tap reports whatever item is bound at that moment. Glide loads a
 * thumbnail only when the delegate is not in downloading mode.
 */
package com.torlatra.torrent.presentation.gallery.adapter

import androidx.core.view.isVisible

import app.recycler.AdapterItem
import app.recycler.approveClick
import app.recycler.delegate.BaseDelegateAdapter
import app.recycler.delegate.DelegateViewHolder

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.torlatra.core.common.extension.dpToPx
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.files.tree.FileListItem

import kotlinx.android.synthetic.main.inflate_gallery_file_item.view.*

class GalleryFileItemDelegate(
    private val isDownloading: Boolean,
    private val onClickListener: StateListener,
) : BaseDelegateAdapter<FileListItem.FileItem>(R.layout.inflate_gallery_file_item) {

    // Left padding per nesting level, converted to pixels once at construction; depth 2 gives
    // twice 16dp.
    private val indentStep = 16.dpToPx()

    private fun bindFileDetails(holder: DelegateViewHolder, item: FileListItem.FileItem): Unit = with(holder) {
        val size = item.size
        // In downloading mode the line reads status, percent and size, for example "<status> 42%
        // <size>". Otherwise it reads size and date, and a thumbnail is loaded with a center crop
        // and 3dp rounded corners.
        if (isDownloading) {
            val state = getString(item.status.textRes)
            val percent = item.percent
            containerView.description.setTextViewIfChanged("$state $percent% $size")
        } else {
            val date = getString(R.string.date)
            val fileTime = item.date
            containerView.description.setTextViewIfChanged("$size $date: $fileTime")
            Glide.with(context)
                .load(item.searchKey)
                .transform(CenterCrop(), RoundedCorners(3.dpToPx()))
                .into(containerView.icon)
        }
    }

    // setPadding sets all four sides, so top, right and bottom are reset to zero on every bind.
    private fun applyIndent(holder: DelegateViewHolder, depth: Int) = with(holder) {
        containerView.uiContainerCl.setPadding(depth * indentStep, 0, 0, 0)
    }

    override fun isForViewType(items: List<AdapterItem<*>>, position: Int): Boolean {
        return items[position] is FileListItem.FileItem
    }

    override fun bindItem(holder: DelegateViewHolder, item: FileListItem.FileItem): Unit = with(holder) {
        containerView.title.setTextViewIfChanged(item.name)
        // The marker shows only for external items at the top level, where deep is 0.
        containerView.location_icon.isVisible = item.isExternal && item.deep == 0
        bindFileDetails(this, item)
        applyIndent(this, item.deep)
    }

    override fun bindClick(holder: DelegateViewHolder, item: () -> FileListItem.FileItem): Unit = with(holder) {
        containerView.layout.onClick {
            approveClick {
                onClickListener.onStateChanged(item())
            }
        }
    }
}
