/*
 * Backs a list-style widget with StorageModel entries, each shown as a title, a size subtitle and
 * an icon. Assigning items replaces the whole list and calls notifyDataSetChanged, so the widget
 * asks again for the count and the views; item ids are simply positions.
 */
package com.torlatra.torrent.ui.storage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.torlatra.torrent.R
import com.torlatra.torrent.dialog.StorageModel

class StorageAdapter : BaseAdapter() {

    var items = listOf<StorageModel>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItem(position: Int) = items[position]

    override fun getCount(): Int = items.count()

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled convertView is reused as it is. A new storage_item view is inflated only when
        // none is given, and it is not attached to parent here because the widget adds it itself.
        var view = convertView
        if (view == null)
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.storage_item, parent, false)

        val title = view!!.findViewById<TextView>(R.id.title)!!
        val subtitle = view.findViewById<TextView>(R.id.subtitle)!!
        val icon = view.findViewById<ImageView>(R.id.icon)!!

        val item = items[position]
        title.typeface = item.typeface
        title.text = item.name
        subtitle.text = item.displaySize
        icon.setImageResource(item.iconRes)
        return view
    }
}
