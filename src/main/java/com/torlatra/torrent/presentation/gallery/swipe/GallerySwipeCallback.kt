/*
 * Allows swiping only on gallery rows that hold a file item whose destination path is a writable
 * directory, and passes completed swipes to a listener. When a swipe starts, the row is redrawn
 * through notifyItemChanged. When a swipe completes, the item is read from the holder again and
 * forwarded only if it is still a file item.
 */
package com.torlatra.torrent.presentation.gallery.swipe

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import app.recycler.AdapterItem
import app.recycler.delegate.CompositeDelegateAdapter
import app.recycler.hasPosition

import com.torlatra.core.common.util.StorageUtils
import com.torlatra.torrent.files.tree.FileListItem
import com.torlatra.torrent.presentation.ui.base.SwipeActionCallback

class GallerySwipeCallback(
    context: Context,
    private val adapter: CompositeDelegateAdapter,
    private val itemSwipeCallback: OnItemSwipedListener,
) : SwipeActionCallback(context) {

    private fun findFileItem(viewHolder: RecyclerView.ViewHolder): FileListItem.FileItem? {
        return viewHolder.item as? FileListItem.FileItem
    }

    private fun isFileItem(viewHolder: RecyclerView.ViewHolder): Boolean {
        return viewHolder.item is FileListItem.FileItem
    }

    /**
     * The checks run in order. A holder with no adapter position is rejected first, and the type
     * check comes before the non-null assertion, so that assertion runs only on a confirmed
     * FileItem.
     */
    override fun isSwipeEnabled(holder: RecyclerView.ViewHolder): Boolean {
        return when {
            !holder.hasPosition() -> false
            isFileItem(holder).not() -> false
            !StorageUtils.isWritableDirectoryPath(findFileItem(holder)!!.destinationKey) -> false
            else -> true
        }
    }

    override fun createSwipeAction(holder: RecyclerView.ViewHolder): AdapterItem<*> {
        return adapter.items[holder.adapterPosition]
    }

    override fun isRightSwipe(holder: RecyclerView.ViewHolder): Boolean = false

    override fun onSwipeStarted(holder: RecyclerView.ViewHolder) {
        adapter.notifyItemChanged(holder.adapterPosition)
    }

    override fun onSwipeCompleted(holder: RecyclerView.ViewHolder) {
        findFileItem(holder)?.let {
            itemSwipeCallback.onItemSwiped(it)
        }
    }

    interface OnItemSwipedListener {
        fun onItemSwiped(item: FileListItem.FileItem)
    }

}
