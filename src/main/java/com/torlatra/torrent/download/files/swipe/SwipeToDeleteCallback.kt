/*
 * Allows swipe gestures only on list rows bound to a FileItem.TorrentFile and reports a finished
 * swipe to a listener. A swipe can start only when the holder has a position and its item is a
 * torrent file, so folders and other rows stay fixed. The file's isDeleted flag is what
 * isRightSwipe reports, and the row is refreshed through the adapter when a swipe starts. On
 * completion, the file item itself is handed to OnItemSwipedListener.
 */
package com.torlatra.torrent.download.files.swipe

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.recycler.AdapterItem
import app.recycler.delegate.CompositeDelegateAdapter
import app.recycler.hasPosition
import com.torlatra.torrent.presentation.ui.base.SwipeActionCallback
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.FileItem

class SwipeToDeleteCallback(
    context: Context,
    private val adapter: CompositeDelegateAdapter,
    private val itemSwipeCallback: OnItemSwipedListener
) : SwipeActionCallback(context) {

    private fun findItem(holder: RecyclerView.ViewHolder): FileItem.TorrentFile? {
        return holder.item as? FileItem.TorrentFile
    }

    private fun isItem(holder: RecyclerView.ViewHolder): Boolean {
        return holder.item is FileItem.TorrentFile
    }

    override fun isSwipeEnabled(holder: RecyclerView.ViewHolder): Boolean {
        return holder.hasPosition() && isItem(holder)
    }

    override fun createSwipeAction(holder: RecyclerView.ViewHolder): AdapterItem<*> {
        return adapter.items[holder.adapterPosition]
    }

    /**
     * Null for rows that are not torrent files; otherwise the value of the file's isDeleted flag.
     */
    override fun isRightSwipe(holder: RecyclerView.ViewHolder): Boolean? {
        return findItem(holder)?.isDeleted
    }

    override fun onSwipeStarted(holder: RecyclerView.ViewHolder) {
        adapter.notifyItemChanged(holder.adapterPosition)
    }

    /**
     * Rows that are not torrent files are ignored here, so the listener only ever receives file
     * items.
     */
    override fun onSwipeCompleted(holder: RecyclerView.ViewHolder) {
        findItem(holder)?.let { item -> itemSwipeCallback.onItemSwiped(item) }
    }

    interface OnItemSwipedListener {
        fun onItemSwiped(item: FileItem.TorrentFile)
    }
}
