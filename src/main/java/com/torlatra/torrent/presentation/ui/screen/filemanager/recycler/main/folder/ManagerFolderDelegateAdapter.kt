package com.torlatra.torrent.presentation.ui.screen.filemanager.recycler.main.folder

import android.widget.LinearLayout
import android.widget.TextView
import com.torlatra.core.common.extension.getViewHolderContext
import com.torlatra.core.common.util.getRobotoCondensedBold
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.ViewIds
import com.torlatra.torrent.filemanager.FolderItem
import app.recycler.AdapterItem
import app.recycler.delegate.BaseDelegateAdapter
import app.recycler.delegate.DelegateViewHolder

/**
 * Binds FolderItem rows of the file manager list and reports folder clicks to onClickListener.
 */
class ManagerFolderDelegateAdapter(
    private val onClickListener: FolderListener
) : BaseDelegateAdapter<FolderItem>(R.layout.manager_folder_item) {
    override fun isForItem(items: List<AdapterItem>, position: Int): Boolean {
        return items[position] is FolderItem
    }

    override fun bindItem(holder: DelegateViewHolder, item: FolderItem) {
        setTextViewIfChanged(holder.containerView.findViewById(ViewIds.title), item.name)
    }

    /**
     * item is called only inside the listener, so the folder passed on is the one read at click
     * time, not at bind time.
     */
    override fun bindClick(holder: DelegateViewHolder, item: () -> FolderItem) {
        holder.containerView.findViewById<TextView>(ViewIds.title).typeface = getRobotoCondensedBold(
            getViewHolderContext(holder)
        )
        holder.containerView.findViewById<LinearLayout>(ViewIds.folder_layout).setOnClickListener {
            approveClick(holder) { onClickListener.onFolderSelected(item()) }
        }
    }
}
