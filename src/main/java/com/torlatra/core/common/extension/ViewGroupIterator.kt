/*
 * Iterates over a ViewGroup's direct children by index. childCount is read on each hasNext call,
 * not fixed at construction.
 */
package com.torlatra.core.common.extension

import android.view.View
import android.view.ViewGroup

class ViewGroupIterator(private val viewGroup: ViewGroup) : Iterator<View> {
    private var position = 0
    override fun hasNext(): Boolean = position < viewGroup.childCount
    override fun next(): View = viewGroup.getChildAt(position++)
}
