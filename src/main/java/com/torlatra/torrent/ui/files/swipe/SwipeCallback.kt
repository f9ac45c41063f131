package com.torlatra.torrent.ui.files.swipe

import android.content.Context
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.recycler.AdapterItem
import app.recycler.delegate.CompositeDelegateAdapter
import app.recycler.list.adapter.core.hasPosition
import com.torlatra.torrent.filemanager.FileItem
import com.torlatra.torrent.presentation.ui.base.SwipeActionCallback

class SwipeCallback(
        context: Context,
        private val adapter: CompositeDelegateAdapter,
        private val itemSwipeCallback: SwipeItemListener,
) : SwipeActionCallback(context) {

    /**
     * hasPosition runs first so no lookup happens on an unpositioned holder, and isSwipeItem must
     * pass before getSwipeItem, which is what makes the !! non-null.
     */
    override fun ViewHolder.canSwipe(): Boolean {
        // only .torrent files can be swiped
        return hasPosition() &&
                isSwipeItem(this) &&
                getSwipeItem(this)!!.extension == "torrent"
    }

    private fun isSwipeItem(viewHolder: ViewHolder): Boolean {
        return getSwipeAction(viewHolder) is FileItem
    }

    /**
     * Returns null for rows that are not a FileItem.
     */
    private fun getSwipeItem(viewHolder: ViewHolder) = getSwipeAction(viewHolder) as? FileItem

    override fun ViewHolder.notifyItemChanged() {
        adapter.notifyItemChanged(adapterPosition)
    }

    override fun ViewHolder.onSwiped() {
        // Swipes on non-file rows are ignored.
        getSwipeItem(this)?.let { itemSwipeCallback.onItemSwiped(it) }
    }

    override fun ViewHolder.isDeleted(): Boolean {
        return false
    }

    /**
     * Reads the item at the holder's current adapter position.
     */
    override fun ViewHolder.getKeyEntity(): AdapterItem<*> {
        return adapter.items[adapterPosition]
    }

    interface SwipeItemListener {

        fun onItemSwiped(fileItem: FileItem)
    }
}
