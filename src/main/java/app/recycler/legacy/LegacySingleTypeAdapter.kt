/*
 * An older base adapter for one view type: it inflates a layout that the subclass chooses for each
 * view type and hands the view to the subclass to wrap in a holder. The RecyclerView is stored on
 * attach and the context on each holder creation, so code that uses either must run after those
 * callbacks.
 */
package app.recycler.legacy

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlatra.core.common.extension.isLargeScreen

@Deprecated("Use CompositeDelegateAdapter")
abstract class LegacySingleTypeAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    protected lateinit var recyclerView: RecyclerView
    protected lateinit var context: Context
    private val tabletCheck by lazy { context.isLargeScreen() }

    fun isEmpty() = itemCount == 0

    protected fun scrollToPosition(position: Int) {
        // Does nothing before attach or when there is no layout manager, and a fresh State is
        // passed to the smooth scroll.
        if (this::recyclerView.isInitialized) {
            recyclerView
                    .layoutManager
                    ?.let {
                        it.smoothScrollToPosition(recyclerView, RecyclerView.State(), position)
                    }
        }
    }

    /**
     * Creates ViewHolder
     */
    protected abstract fun createViewHolder(viewType: Int, view: View): VH
    protected abstract fun getLayoutResId(viewType: Int): Int

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        context = parent.context
        // attachToRoot is false because RecyclerView adds the view itself.
        return LayoutInflater
                .from(parent.context)
                .inflate(getLayoutResId(viewType), parent, false)
                .let { view ->
                    createViewHolder(viewType, view)
                }
    }
}
