/*
 * Gives the master list a single item layout and view holder type; the class is abstract, so
 * concrete subclasses must supply whatever else the base adapter requires.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui.master

import android.view.View
import app.recycler.legacy.LegacySingleTypeAdapter
import com.torlatra.torrent.R

abstract class LeanbackMasterAdapter : LegacySingleTypeAdapter<LeanbackMasterViewHolder>() {

    override fun getLayoutResId(viewType: Int): Int = R.layout.leanback_item_master

    override fun createViewHolder(viewType: Int, view: View): LeanbackMasterViewHolder = LeanbackMasterViewHolder(view)
}
