/*
 * Shows a fixed array of menu items in a Leanback master list, binding each item's string resource
 * text, icon and background to a holder. All holders share one click handler, which maps a clicked
 * position back to the array element and passes it to the supplied callback.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui.master.item

import android.view.View
import com.torlatra.torrent.presentation.ui.leanback.ui.master.LeanbackMasterAdapter
import com.torlatra.torrent.presentation.ui.leanback.ui.master.LeanbackMasterViewHolder

class MenuAdapter<Item : MasterItem>(private val items: Array<Item>,
                                     onItemClickListener: (Item) -> Unit)
    : LeanbackMasterAdapter() {

    init {
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Positions serve as stable ids, which works because the array is fixed when the adapter is
     * constructed.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    private val clickListener: (position: Int) -> Unit = { position ->
        onItemClickListener(items[position])
    }

    override fun createViewHolder(viewType: Int, view: View): LeanbackMasterViewHolder {
        return super.createViewHolder(viewType, view).also { holder ->
            holder.onItemClickListener = clickListener
        }
    }

    override fun onBindViewHolder(holder: LeanbackMasterViewHolder,
                                  position: Int) {
        val item = items[position]
        val text = context.getString(item.textRes)
        holder.setText(text)
        holder.showIcon(item.iconRes, item.background)
    }
}
