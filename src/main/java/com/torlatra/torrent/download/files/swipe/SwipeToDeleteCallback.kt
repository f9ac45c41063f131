package com.torlatra.torrent.download.files.swipe

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.recycler.AdapterItem
import app.recycler.delegate.CompositeDelegateAdapter
import app.core.ui.list.recycler.hasPosition
import com.torlatra.torrent.presentation.ui.base.SwipeActionCallback
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.FileItem

class SwipeToDeleteCallback(
    context: Context,
    private val adapter: CompositeDelegateAdapter,
    private val itemSwipeCallback: OnItemSwipedListener
) : SwipeActionCallback(context) {

    private fun findItem(holder: RecyclerView.ViewHolder): FileItem.TorrentFile? {
        return getSwipeAction(holder) as? FileItem.TorrentFile
    }

    private fun isItem(holder: RecyclerView.ViewHolder): Boolean {
        return getSwipeAction(holder) is FileItem.TorrentFile
    }

    /**
     * Items without an adapter position can't swipe, since the overrides below index the adapter
     * by adapterPosition. Only TorrentFile rows are swipeable.
     */
    override fun RecyclerView.ViewHolder.canSwipe(): Boolean {
        return hasPosition() && isItem(this)
    }

    override fun RecyclerView.ViewHolder.getKeyEntity(): AdapterItem<*> {
        return adapter.items[adapterPosition]
    }

    /**
     * Null for anything that is not a TorrentFile.
     */
    override fun RecyclerView.ViewHolder.isDeleted(): Boolean? {
        return findItem(this)?.isDeleted
    }

    override fun RecyclerView.ViewHolder.notifyItemChanged() {
        adapter.notifyItemChanged(adapterPosition)
    }

    /**
     * Non-file items are ignored, so the listener only ever receives files.
     */
    override fun RecyclerView.ViewHolder.onSwiped() {
        findItem(this)?.let { item -> itemSwipeCallback.onItemSwiped(item) }
    }

    interface OnItemSwipedListener {
        fun onItemSwiped(item: FileItem.TorrentFile)
    }
}
