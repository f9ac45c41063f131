package app.recycler.delegate

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.recycler.AdapterItem

/**
 * Creates and binds the rows of one view type for CompositeDelegateAdapter.
 */
interface AdapterDelegate<T : AdapterItem<*>> {
    fun isForViewType(items: List<AdapterItem<*>>, position: Int): Boolean

    fun createViewHolder(parent: ViewGroup, viewType: Int, items: () -> List<T>): DelegateViewHolder

    fun bindViewHolder(holder: DelegateViewHolder, items: List<T>, position: Int)

    fun setRecyclerView(recyclerView: RecyclerView)
}
