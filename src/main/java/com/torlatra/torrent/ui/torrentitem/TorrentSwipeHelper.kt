/*
 * Connects swipe gestures on torrent rows to SwipeActionCallback for a CompositeDelegateAdapter.
 * Only holders with a position may swipe. The swipe action's item is looked up in adapter.items by
 * that position, a started swipe redraws that row, and a completed swipe hands the row's
 * MainTorrentItem to SwipeCallback.
 */
package com.torlatra.torrent.ui.torrentitem

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.recycler.AdapterItem
import app.recycler.delegate.CompositeDelegateAdapter
import app.recycler.hasPosition
import com.torlatra.torrent.downloadlist.MainTorrentItem
import com.torlatra.torrent.presentation.ui.base.SwipeActionCallback

class TorrentSwipeHelper(
    context: Context,
    private val adapter: CompositeDelegateAdapter,
    private val itemSwipeCallback: SwipeCallback
) : SwipeActionCallback(context) {
    interface SwipeCallback {
        fun onItemSwiped(item: MainTorrentItem)
    }

    /**
     * holder.item is cast without a check, so a completed swipe on a row whose item is not a
     * MainTorrentItem ends in an exception.
     */
    private fun toTorrentItem(holder: RecyclerView.ViewHolder): MainTorrentItem = holder.item as MainTorrentItem

    /**
     * createSwipeAction and onSwipeStarted index by adapterPosition, so only holders with a
     * position may swipe.
     */
    override fun isSwipeEnabled(holder: RecyclerView.ViewHolder): Boolean = holder.hasPosition()
    override fun createSwipeAction(holder: RecyclerView.ViewHolder): AdapterItem<*> = adapter.items[holder.adapterPosition]
    /**
     * Rows always show the delete action, never the refresh one.
     */
    override fun isRightSwipe(holder: RecyclerView.ViewHolder): Boolean? = false
    /**
     * Asks the adapter to rebind the row at the swiped position.
     */
    override fun onSwipeStarted(holder: RecyclerView.ViewHolder) = adapter.notifyItemChanged(holder.adapterPosition)
    override fun onSwipeCompleted(holder: RecyclerView.ViewHolder) = itemSwipeCallback.onItemSwiped(toTorrentItem(holder))
}
