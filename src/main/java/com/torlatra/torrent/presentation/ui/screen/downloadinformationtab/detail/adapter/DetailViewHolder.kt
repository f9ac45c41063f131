/*
 * Holds one row's TextView and sets its text on each bind.
 */
package com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlatra.torrent.R

class DetailViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    /**
     * Found once per holder; the !! throws if the inflated layout has no R.id.text view.
     */
    private val textView = itemView.findViewById<TextView>(R.id.text)!!

    fun bind(text: String) {
        textView.text = text
    }
}
