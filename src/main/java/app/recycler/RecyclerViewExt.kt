/*
 * Extensions that run a click callback only while a view holder has a valid adapter position.
 */
package app.recycler

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.ViewHolder.hasPosition(): Boolean = adapterPosition != RecyclerView.NO_POSITION

fun RecyclerView.ViewHolder.approveClick(callback: (position: Int) -> Unit): Boolean {
    if (hasPosition()) {
        callback(adapterPosition)
        return true
    }

    return false
}
