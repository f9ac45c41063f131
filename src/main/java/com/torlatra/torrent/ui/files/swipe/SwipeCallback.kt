/*
 * Decides which rows of the file list can be swiped and hands a completed swipe back to a
 * SwipeItemListener. A row qualifies only if its holder still has a position, its item is a File
 * and that file's extension is "torrent"; isRightSwipe always returns false. When a swipe starts,
 * the row is redrawn through the adapter, and when it completes, the File is passed to
 * onItemSwiped.
 */
package com.torlatra.torrent.ui.files.swipe

import android.content.Context
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.recycler.AdapterItem
import app.recycler.delegate.CompositeDelegateAdapter
import app.recycler.hasPosition
import com.torlatra.torrent.filemanager.FileSystemItem
import com.torlatra.torrent.presentation.ui.base.SwipeActionCallback

class SwipeCallback(
        context: Context,
        private val adapter: CompositeDelegateAdapter,
        private val itemSwipeCallback: SwipeItemListener,
) : SwipeActionCallback(context) {

    /**
     * The checks run in order, so the !! is reached only after isSwipeItem has confirmed a File.
     * The comparison is case-sensitive, so an extension of "TORRENT" is not swipeable.
     */
    override fun isSwipeEnabled(holder: ViewHolder): Boolean {
        // only .torrent files can be swiped
        return holder.hasPosition() &&
                isSwipeItem(holder) &&
                getSwipeItem(holder)!!.extension == "torrent"
    }

    private fun isSwipeItem(viewHolder: ViewHolder): Boolean {
        return viewHolder.item is FileSystemItem.File
    }

    /**
     * Returns null for rows that are not a File.
     */
    private fun getSwipeItem(viewHolder: ViewHolder) = viewHolder.item as? FileSystemItem.File

    override fun onSwipeStarted(holder: ViewHolder) {
        adapter.notifyItemChanged(holder.adapterPosition)
    }

    override fun onSwipeCompleted(holder: ViewHolder) {
        getSwipeItem(holder)?.let { itemSwipeCallback.onItemSwiped(it) }
    }

    override fun isRightSwipe(holder: ViewHolder): Boolean {
        return false
    }

    override fun createSwipeAction(holder: ViewHolder): AdapterItem<*> {
        return adapter.items[holder.adapterPosition]
    }

    interface SwipeItemListener {

        fun onItemSwiped(fileItem: FileSystemItem.File)
    }
}
