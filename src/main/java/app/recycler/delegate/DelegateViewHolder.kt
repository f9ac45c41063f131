/*
 * Runs the given callback from its constructor, so click wiring happens before RecyclerView
 * receives the holder.
 */
package app.recycler.delegate

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

class DelegateViewHolder(override val containerView: View, onCreated: (holder: DelegateViewHolder) -> Unit) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

    init {
        onCreated(this)
    }
}
