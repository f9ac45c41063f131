/*
 * Shared plumbing for the single-layout delegates that CompositeDelegateAdapter dispatches to: it
 * inflates the layout, wires clicks once per created holder, and passes binding on to the subclass
 * with the item at the bound position. The context comes from the first parent seen, and the
 * RecyclerView only arrives through setRecyclerView, so subclasses cannot use either before those
 * calls.
 */
package app.recycler.delegate

import android.content.Context
import android.content.res.Resources
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.recycler.AdapterItem
import app.recycler.approveClick
import com.torlatra.core.common.extension.inflate

/**
 * Base implementation of delegate adapter
 */
abstract class BaseDelegateAdapter<T : AdapterItem<*>>(private val layoutRes: Int) : AdapterDelegate<T> {
    protected lateinit var recyclerView: RecyclerView
        private set
    protected lateinit var context: Context
    protected val resources: Resources by lazy { context.resources!! }

    final override fun createViewHolder(parent: ViewGroup, viewType: Int, items: () -> List<T>): DelegateViewHolder {
        // Only the first parent's context is kept, and the lazy resources property reads it once.
        if (!this::context.isInitialized) {
            context = parent.context
        }
        // Clicks are bound once, when the holder is created, and the item is looked up in the
        // current list at click time.
        return DelegateViewHolder(parent.inflate(layoutRes)) { holder ->
            bindClick(holder) { items()[holder.adapterPosition] }
        }
    }

    final override fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    final override fun bindViewHolder(holder: DelegateViewHolder, items: List<T>, position: Int) =
            bindItem(holder, items[position])

    protected open fun approveClick(holder: DelegateViewHolder, callback: (position: Int) -> Unit): Boolean {
        return holder.approveClick(callback)
    }

    /**
     * Binding adapter to item.
     * DO NOT call this method manually!
     */
    abstract fun bindItem(holder: DelegateViewHolder, item: T)

    /**
     * Binds click actions for provided item
     */
    abstract fun bindClick(holder: DelegateViewHolder, item: () -> T)

    protected fun getString(id: Int): String = resources.getString(id)
}
