package com.torlatra.torrent.ui.filecommands

import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import app.recycler.AdapterItem
import app.recycler.delegate.BaseDelegateAdapter
import app.recycler.delegate.DelegateViewHolder
import com.torlatra.core.common.extension.getViewHolderContext
import com.torlatra.core.common.extension.onClick2
import com.torlatra.core.common.extension.onLongClick2
import com.torlatra.core.common.util.getRobotoCondensedRegular
import com.torlatra.core.common.util.setCheckedIfChanged
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.ViewIds
import com.torlatra.torrent.filemanager.FileItem

class FileManagerItem(
        private val listener: FileActionListener,
        private val showCheckbox: Boolean,
) : BaseDelegateAdapter<FileItem>(R.layout.manager_file_item) {

    override fun matchesItem(items: List<AdapterItem<*>>, position: Int) = items[position] is FileItem

    /**
     * Runs once per holder, so typefaces, listeners and checkbox visibility are set here rather
     * than on every bind.
     */
    override fun DelegateViewHolder.onCreated(item: () -> FileItem) {
        Log.d("FileManagerSize", "Created")
        containerView.findViewById<TextView>(ViewIds.title)
                .setTypeface(getRobotoCondensedRegular(getViewHolderContext()))
        containerView.findViewById<TextView>(ViewIds.description)
                .setTypeface(getRobotoCondensedRegular(getViewHolderContext()))
        containerView.findViewById<TextView>(ViewIds.extension)
                .setTypeface(getRobotoCondensedRegular(getViewHolderContext()))
        // Handlers call item() at click time, so a recycled holder acts on the file it currently
        // shows, not the one it was created with.
        containerView.findViewById<LinearLayout>(ViewIds.layout).onClick2 {
            approveClick(this) { listener.onFileStarted(item()) }
        }
        containerView.findViewById<LinearLayout>(ViewIds.layout).onLongClick2 {
            approveClick(this) { listener.onFilePaused(item()) }
        }
        containerView.findViewById<CheckBox>(ViewIds.checkbox).onClick2 {
            approveClick(this) { listener.onFileDownloaded(item()) }
        }

        // Visibility is fixed for every row served by this delegate instance.
        containerView.findViewById<CheckBox>(ViewIds.checkbox).visibility = if (
                showCheckbox
        ) View.VISIBLE else View.GONE
    }

    /**
     * The IfChanged setters skip writes when the value is unchanged.
     */
    override fun DelegateViewHolder.onBind(item: FileItem) {
        Log.d("FileManagerSize", item.toString())
        containerView.findViewById<TextView>(ViewIds.title).setTextViewIfChanged(item.name)
        containerView.findViewById<TextView>(ViewIds.extension).setTextViewIfChanged(
                item.extension
        )
        containerView.findViewById<TextView>(ViewIds.description)
                .setTextViewIfChanged("${getString(R.string.file_size)} ${item.size}")
        // The checkbox is reset from item.checked on every bind, so a state toggled by a click
        // lasts only until the next rebind.
        containerView.findViewById<CheckBox>(ViewIds.checkbox).setCheckedIfChanged(item.checked)
    }
}
