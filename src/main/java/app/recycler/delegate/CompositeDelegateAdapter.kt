/*
 * Dispatches a RecyclerView's items to registered delegates and uses each delegate's registration
 * index as its view type. Creation and binding both find the delegate by that index. The first
 * delegate whose isForViewType accepts a position owns it, so registration order sets priority.
 * Assigning items replaces the whole list and refreshes every row, and stable ids come from the
 * item ids.
 */
package app.recycler.delegate

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.recycler.AdapterItem

class CompositeDelegateAdapter private constructor(private val delegates: Map<Int, AdapterDelegate<AdapterItem<*>>>) :
        RecyclerView.Adapter<DelegateViewHolder>() {

    class Builder {
        private var count: Int = 0
        private val delegates = linkedMapOf<Int, AdapterDelegate<AdapterItem<*>>>()

        @Suppress("UNCHECKED_CAST")
        fun register(delegateAdapter: AdapterDelegate<out AdapterItem<*>>): Builder {
            // Index 0 goes to the first registered delegate, 1 to the next, and so on.
            delegates[count++] = delegateAdapter as AdapterDelegate<AdapterItem<*>>
            return this
        }

        fun build(): CompositeDelegateAdapter {
            if (count == 0) {
                throw IllegalArgumentException("Register at least one adapter")
            }
            return CompositeDelegateAdapter(delegates)
        }
    }

    @Suppress("UNCHECKED_CAST")
    constructor(delegateAdapter: AdapterDelegate<out AdapterItem<*>>) :
            this(linkedMapOf(0 to delegateAdapter as AdapterDelegate<AdapterItem<*>>))

    init {
        // This is set during construction, before any observer registers, because RecyclerView
        // rejects the change once observers exist.
        setHasStableIds(true)
    }

    var items: List<AdapterItem<*>> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.count()

    /**
     * Every item with a null id gets an id from its position, above the range of hash codes.
     */
    override fun getItemId(position: Int): Long =
            items[position].id?.hashCode()?.toLong() ?: (Int.MAX_VALUE.toLong() + 1 + position)


    override fun getItemViewType(position: Int): Int {
        // View types are the registration indexes 0 until delegates.size
        for (viewType in 0 until delegates.size) {
            // The first match wins, and if no delegate accepts the position the loop ends in a
            // NullPointerException.
            if (delegates[viewType]!!.isForViewType(items, position)) {
                return viewType
            }
        }
        throw NullPointerException("Can not get viewType for position $position")
    }

    override fun onBindViewHolder(holder: DelegateViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        delegates[viewType]!!.bindViewHolder(holder, items, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DelegateViewHolder {
        // The items lambda lets click handlers read whatever list is assigned later, not the list
        // present at creation.
        return delegates[viewType]?.createViewHolder(parent, viewType) { items }!!
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        delegates.forEach {
            it.value.setRecyclerView(recyclerView)
        }
    }
}
