/*
 * Wires a RecyclerView with a layout manager, an adapter and an optional drag or swipe helper, and
 * saves and restores its scroll state through the layout manager. getLinearLayoutManager, and with
 * it scrollPosition, assumes a LinearLayoutManager. Any other manager, or none, makes the cast
 * throw.
 */
package com.torlatra.core.common.extension

import android.content.Context
import android.os.Parcelable
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.attachItemTouchHelper(itemTouchHelperCallback: ItemTouchHelper.Callback) {
    val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
    itemTouchHelper.attachToRecyclerView(this)
}

fun RecyclerView.ViewHolder.getViewHolderContext(): Context = itemView.context

fun RecyclerView.getLinearLayoutManager(): LinearLayoutManager = layoutManager as LinearLayoutManager

fun RecyclerView.saveLayoutState(): Parcelable? = layoutManager?.onSaveInstanceState()

fun RecyclerView.setupRecyclerView(
    adapter: RecyclerView.Adapter<*>,
    itemTouchHelperCallback: ItemTouchHelper.Callback? = null,
    layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
) {
    this.layoutManager = layoutManager
    this.adapter = adapter
    // A null callback leaves the list without any touch helper.
    itemTouchHelperCallback?.let { attachItemTouchHelper(it) }
}

fun RecyclerView.scrollPosition(position: Int) {
    // An offset of 0 puts the item's top edge at the list's start edge.
    getLinearLayoutManager().scrollToPositionWithOffset(position, 0)
}

fun RecyclerView.restoreLayoutState(state: Parcelable?) {
    layoutManager?.onRestoreInstanceState(state)
    // When runIfNull runs its block, the list goes to position 0, which needs a
    // LinearLayoutManager.
    state.runIfNull { scrollPosition(0) }
}
