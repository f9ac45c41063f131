/*
 * Base fragment for leanback master lists. Subclasses provide the adapter, which is installed when
 * the views attach. Subclasses can also show a clear button that forwards clicks to the listener
 * until onRelease drops it.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui.master

import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlatra.torrent.R
import com.torlatra.torrent.ui.permissions.ViewFragment

@Suppress("LeakingThis") // In this class the abstract method is invoked only after full initialization
abstract class LeanbackMasterViewFragment<T>(
     private var listener: MasterCallback<T>?
): ViewFragment() {

     override val layoutRes: Int = R.layout.leanback_fragment_master
     private lateinit var recyclerView: RecyclerView
     private lateinit var fab: View

     override fun onRelease() {
          super.onRelease()
          // After release, clicks on the clear button reach no callback.
          listener = null
     }

     override fun onAttached() {
          recyclerView = findView(R.id.leanback_master_list)
          recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
          fab = findView(R.id.leanback_master_fab)
          recyclerView.adapter = createAdapter()
          // Right after the adapter is set, the list may have no laid-out children, and then no
          // focus is requested.
          if (recyclerView.childCount > 0) recyclerView.getChildAt(0).requestFocus()
     }

     protected abstract fun createAdapter(): LeanbackMasterAdapter

     /**
      * Must run after onAttached, since fab is assigned there. Passing false hides the button and
      * stops it from taking focus.
      */
     protected fun setFabEnabled(enabled: Boolean) {
          fab.isFocusable = enabled
          fab.setOnClickListener { listener?.onCleared() }
          fab.isVisible = enabled
     }
}
