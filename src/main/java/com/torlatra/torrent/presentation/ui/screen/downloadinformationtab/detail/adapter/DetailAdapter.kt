/*
 * Shows a list of strings in a RecyclerView, one row per entry, inflating each row from
 * inflate_expandable_list_item and filling it through DetailViewHolder.
 */
package com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlatra.torrent.R

class DetailAdapter(
    private var values: List<String>
) : RecyclerView.Adapter<DetailViewHolder>() {

    override fun getItemCount(): Int = values.size

    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
        holder.bind(values[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.inflate_expandable_list_item,parent, false)
        return DetailViewHolder(view)
    }

    /**
     * Replaces the whole list and redraws every row, because notifyDataSetChanged reports no
     * per-item changes; an empty list leaves no rows.
     */
    fun setValues(data: List<String>) {
        values = data
        notifyDataSetChanged()
    }
}
