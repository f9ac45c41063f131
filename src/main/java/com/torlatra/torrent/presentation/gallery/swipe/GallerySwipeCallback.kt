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
        return getSwipeAction(viewHolder) as? FileListItem.FileItem
    }

    private fun isFileItem(viewHolder: RecyclerView.ViewHolder): Boolean {
        return getSwipeAction(viewHolder) is FileListItem.FileItem
    }

    /**
     * Order matters: the position check runs first, and the file check keeps findFileItem from
     * returning null at the !! below.
     */
    override fun RecyclerView.ViewHolder.canSwipe(): Boolean {
        return when {
            !hasPosition() -> false
            isFileItem(this).not() -> false
            // Only files whose destinationKey is a writable directory path can be swiped.
            !StorageUtils.isWritableDirectoryPath(findFileItem(this)!!.destinationKey) -> false
            else -> true
        }
    }

    override fun RecyclerView.ViewHolder.getKeyEntity(): AdapterItem<*> {
        return adapter.items[adapterPosition]
    }

    /**
     * This callback never treats an item as deleted.
     */
    override fun RecyclerView.ViewHolder.isDeleted(): Boolean = false

    override fun RecyclerView.ViewHolder.notifyItemChanged() {
        adapter.notifyItemChanged(adapterPosition)
    }

    /**
     * Non-file items are ignored, so the listener only ever receives FileItems.
     */
    override fun RecyclerView.ViewHolder.onSwiped() {
        findFileItem(this)?.let {
            itemSwipeCallback.onItemSwiped(it)
        }
    }

    interface OnItemSwipedListener {
        fun onItemSwiped(item: FileListItem.FileItem)
    }

}
