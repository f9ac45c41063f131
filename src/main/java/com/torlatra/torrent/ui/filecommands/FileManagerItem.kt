/*
 * Renders FileSystemItem.File rows in a delegate-based recycler list and passes user actions on
 * them to a FileActionListener. bindClick sets the fonts and wires the row tap, the row long-press
 * and the checkbox tap, and it shows or hides the checkbox according to showCheckbox. bindItem
 * then fills in the title, extension, size text and checked state for the file being shown. Each
 * listener call reads the file through the item() supplier only when the click happens, so it
 * receives whichever file the holder shows at that moment.
 */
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
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.extension.onLongClick
import com.torlatra.core.common.util.getRobotoCondensedRegular
import com.torlatra.core.common.util.setCheckedIfChanged
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.filemanager.FileSystemItem

class FileManagerItem(
        private val listener: FileActionListener,
        private val showCheckbox: Boolean,
) : BaseDelegateAdapter<FileSystemItem.File>(R.layout.manager_file_item) {

    /**
     * Claims a position only when its item is a File, so every other row in the same list is left
     * to other delegates of the adapter.
     */
    override fun isForViewType(items: List<AdapterItem<*>>, position: Int) = items[position] is FileSystemItem.File

    override fun bindClick(holder: DelegateViewHolder, item: () -> FileSystemItem.File) = with(holder) {
        Log.d("FileManagerSize", "Created")
        containerView.findViewById<TextView>(R.id.title)!!
                .setTypeface(getViewHolderContext().getRobotoCondensedRegular())
        containerView.findViewById<TextView>(R.id.description)!!
                .setTypeface(getViewHolderContext().getRobotoCondensedRegular())
        containerView.findViewById<TextView>(R.id.extension)!!
                .setTypeface(getViewHolderContext().getRobotoCondensedRegular())
        // A tap on the row reports onFileStarted and a long-press on the same layout reports
        // onFilePaused; both, like the checkbox below, go through approveClick with this holder.
        containerView.findViewById<LinearLayout>(R.id.layout)!!.onClick {
            approveClick(this) { listener.onFileStarted(item()) }
        }
        containerView.findViewById<LinearLayout>(R.id.layout)!!.onLongClick {
            approveClick(this) { listener.onFilePaused(item()) }
        }
        containerView.findViewById<CheckBox>(R.id.checkbox)!!.onClick {
            approveClick(this) { listener.onFileDownloaded(item()) }
        }

        // A hidden checkbox is GONE rather than INVISIBLE, so it takes no room in the row, and the
        // choice is the same for every row of this adapter.
        containerView.findViewById<CheckBox>(R.id.checkbox)!!.visibility = if (
                showCheckbox
        ) View.VISIBLE else View.GONE
    }

    override fun bindItem(holder: DelegateViewHolder, item: FileSystemItem.File) = with(holder) {
        Log.d("FileManagerSize", item.toString())
        containerView.findViewById<TextView>(R.id.title)!!.setTextViewIfChanged(item.name)
        containerView.findViewById<TextView>(R.id.extension)!!.setTextViewIfChanged(
                item.extension
        )
        // The text is the file_size string, one space, then item.size inserted through its string
        // form without further formatting.
        containerView.findViewById<TextView>(R.id.description)!!
                .setTextViewIfChanged("${getString(R.string.file_size)} ${item.size}")
        // The checkbox is reset from item.isChecked on every bind, so a state toggled by a click
        // lasts only until the next rebind.
        containerView.findViewById<CheckBox>(R.id.checkbox)!!.setCheckedIfChanged(item.isChecked)
    }
}
