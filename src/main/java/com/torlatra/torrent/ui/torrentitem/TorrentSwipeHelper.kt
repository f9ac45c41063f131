package com.torlatra.torrent.ui.torrentitem

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.recycler.AdapterItem
import app.recycler.delegate.CompositeDelegateAdapter
import app.recycler.hasPosition
import com.torlatra.torrent.domain.main.MainTorrentItem
import com.torlatra.torrent.presentation.ui.base.SwipeActionCallback

/**
 * Routes swipes on torrent rows to itemSwipeCallback.
 */
class TorrentSwipeHelper(
    context: Context,
    private val adapter: CompositeDelegateAdapter,
    private val itemSwipeCallback: SwipeCallback
) : SwipeActionCallback(context) {
    interface SwipeCallback {
        fun onItemSwiped(item: MainTorrentItem)
    }

    /**
     * The swiped entity is cast to MainTorrentItem. Any other item type throws ClassCastException.
     */
    private fun toTorrentItem(holder: RecyclerView.ViewHolder): MainTorrentItem = getSwipeAction(holder) as MainTorrentItem

    /**
     * getKeyEntity and notifyItemChanged index by adapterPosition, so only holders with a position
     * may swipe.
     */
    override fun RecyclerView.ViewHolder.canSwipe(): Boolean = hasPosition()
    override fun RecyclerView.ViewHolder.getKeyEntity(): AdapterItem<*> = adapter.items[adapterPosition]
    /**
     * Rows are never reported as deleted.
     */
    override fun RecyclerView.ViewHolder.isDeleted(): Boolean = false
    override fun RecyclerView.ViewHolder.notifyItemChanged() = adapter.notifyItemChanged(adapterPosition)
    override fun RecyclerView.ViewHolder.onSwiped() = itemSwipeCallback.onItemSwiped(toTorrentItem(this))
}
