/*
 * Binds FolderItem rows in a delegate-based RecyclerView adapter and forwards taps on them. The
 * adapter calls isForViewType to choose this delegate and bindItem to fill the title, the
 * external-location icon, the description and the open or closed folder icon. bindClick attaches a
 * listener that passes the row's item to onClickListener.onProgressChanged.
 */
package com.torlatra.torrent.ui.folder

import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.files.tree.FileListItem
import com.torlatra.torrent.files.tree.FileListItem.FolderItem

import app.recycler.AdapterItem
import app.recycler.approveClick
import app.recycler.delegate.BaseDelegateAdapter
import app.recycler.delegate.DelegateViewHolder

class FolderItemDelegate(private val showLocation: Boolean, private val onClickListener: ProgressListener) :
    BaseDelegateAdapter<FolderItem>(R.layout.inflate_gallery_folder_item) {

    /**
     * With showLocation the text is status, percent and file count; for status text "Downloading",
     * percent 45, files label "Files" and count 3 it reads "Downloading 45% Files: 3", otherwise
     * just "Files: 3".
     */
    private fun DelegateViewHolder.bindDescription(item: FolderItem) {
        val filesCount = item.filesCount
        val filesText = getString(R.string.files)

        if (showLocation) {
            val locationText = getString(item.status.textRes)
            val progress = item.percent

            itemView.findViewById<TextView>(R.id.description)!!.setTextViewIfChanged("$locationText $progress% $filesText: $filesCount")
        } else {
            itemView.findViewById<TextView>(R.id.description)!!.setTextViewIfChanged("$filesText: $filesCount")
        }
    }

    override fun isForViewType(items: List<AdapterItem<*>>, position: Int): Boolean {
        return items[position] is FolderItem
    }

    override fun bindItem(holder: DelegateViewHolder, item: FolderItem): Unit = with(holder) {
        itemView.findViewById<TextView>(R.id.title)!!.setTextViewIfChanged(item.name)
        // isVisible = false sets the view to GONE, so non-external folders take no space for the
        // icon.
        itemView.findViewById<ImageView>(R.id.location_icon)!!.isVisible = item.isExternal
        bindDescription(item)
        // An expanded folder shows the opened icon and a collapsed one shows the closed icon.
        itemView.findViewById<ImageView>(R.id.icon)!!.setImageResource(if (item.isExpanded) R.drawable.folder_opened else R.drawable.folder)
    }

    /**
     * The item comes as a function and is only called inside the click handler, so a tap forwards
     * the item the holder shows at that moment rather than the one it had at bind time.
     */
    override fun bindClick(holder: DelegateViewHolder, item: () -> FolderItem): Unit = with(holder) {

        itemView.findViewById<ConstraintLayout>(R.id.layout)!!.onClick {
            approveClick {
                onClickListener.onProgressChanged(item() as FolderItem)
            }
        }
    }
}
