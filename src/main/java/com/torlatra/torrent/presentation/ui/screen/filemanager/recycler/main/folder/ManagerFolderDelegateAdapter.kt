/*
 * Shows each folder of the file manager list as one row: the base adapter routes a position here
 * when isForViewType finds a Folder, bindItem writes the folder name into the title, and bindClick
 * sets the bold font and the row click.
 */
package com.torlatra.torrent.presentation.ui.screen.filemanager.recycler.main.folder

import android.widget.LinearLayout
import android.widget.TextView
import com.torlatra.core.common.extension.getViewHolderContext
import com.torlatra.core.common.util.getRobotoCondensedBold
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.filemanager.FileSystemItem
import app.recycler.AdapterItem
import app.recycler.delegate.BaseDelegateAdapter
import app.recycler.delegate.DelegateViewHolder

/**
 * Binds Folder rows of the file manager list and reports folder clicks to onClickListener.
 */
class ManagerFolderDelegateAdapter(
    private val onClickListener: FolderListener
) : BaseDelegateAdapter<FileSystemItem.Folder>(R.layout.manager_folder_item) {
    override fun isForViewType(items: List<AdapterItem<*>>, position: Int): Boolean {
        return items[position] is FileSystemItem.Folder
    }

    override fun bindItem(holder: DelegateViewHolder, item: FileSystemItem.Folder) {
        holder.containerView.findViewById<TextView>(R.id.title)!!.setTextViewIfChanged(item.name)
    }

    override fun bindClick(holder: DelegateViewHolder, item: () -> FileSystemItem.Folder) {
        holder.containerView.findViewById<TextView>(R.id.title)!!.typeface = holder.getViewHolderContext().getRobotoCondensedBold()
        holder.containerView.findViewById<LinearLayout>(R.id.folder_layout)!!.setOnClickListener {
            // The callback runs inside approveClick, and item() is read there, at click time, so
            // it reports the folder bound to the holder then rather than when the listener was
            // set.
            approveClick(holder) { onClickListener.onFolderSelected(item()) }
        }
    }
}
