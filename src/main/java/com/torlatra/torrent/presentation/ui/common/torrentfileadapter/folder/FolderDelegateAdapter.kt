/*
 * Binds folder rows of the torrent file list. Each row is padded and shaded by its nesting depth
 * and shows the name, the checkbox state and an open or closed folder icon. Row taps go to
 * onFolderOpened and checkbox taps go to onFolderClosed, both through approveClick. Clicks receive
 * an item supplier, so the listener gets whatever the supplier returns at click time rather than
 * an item fixed when the listener was set.
 */
package com.torlatra.torrent.presentation.ui.common.torrentfileadapter.folder

import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.recycler.AdapterItem
import app.recycler.approveClick
import app.recycler.delegate.BaseDelegateAdapter
import app.recycler.delegate.DelegateViewHolder
import com.torlatra.core.common.extension.dpToPx
import com.torlatra.core.common.extension.getColorCompat
import com.torlatra.core.common.extension.isLandscape
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.extension.setTint
import com.torlatra.core.common.util.setCheckedIfChanged
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.FileItem

class FolderDelegateAdapter(private val onClickListener: FolderItemListener) :
    BaseDelegateAdapter<FileItem.Folder>(R.layout.inflate_dir_list_item_content) {
    /**
     * Uses the dark-theme accent in landscape and the normal accent otherwise; it is resolved on
     * first use and then reused for every checkbox tint.
     */
    private val accentColor by lazy {
        context.getColorCompat(if(context.isLandscape()) R.color.accent_darktheme else R.color.accent)
    }
    /**
     * 24 dp in pixels, multiplied by the folder depth to get the left padding.
     */
    private val indentStep = 24.dpToPx()

    /**
     * margin is the folder depth. Padding for depth 3 is 72 dp in pixels. The alpha byte rises by
     * 0x16 per level over a fixed 0x777777 gray: depth 0 gives 0x00777777 (fully transparent),
     * depth 1 gives 0x16777777, and depth 2 gives 0x2C777777.
     */
    private fun applyIndent(holder: DelegateViewHolder, margin: Int) {
        holder.containerView.findViewById<LinearLayout>(R.id.container)!!
            .setPadding(indentStep * margin, 0, 0, 0)

        // Deeper folders get a more opaque gray background
        holder.containerView.findViewById<LinearLayout>(R.id.container)!!
            .setBackgroundColor((margin * 0x16000000 + 0x777777L).toInt())
    }

    override fun isForViewType(items: List<AdapterItem<*>>, i: Int): Boolean = items[i] is FileItem.Folder

    /**
     * The checkbox is tinted each time click handlers are bound. Its listener reports
     * onFolderClosed regardless of the checked state.
     */
    override fun bindClick(holder: DelegateViewHolder, item: () -> FileItem.Folder) = with(holder) {
        containerView.findViewById<ConstraintLayout>(R.id.layout)!!.onClick {
            approveClick {
                onClickListener.onFolderOpened(item())
            }
        }

        containerView.findViewById<CheckBox>(R.id.checkbox)!!.run {
            setTint(accentColor)
            setOnClickListener {
                holder.approveClick {
                    onClickListener.onFolderClosed(item())
                }
            }
        }
    }

    override fun bindItem(holder: DelegateViewHolder, item: FileItem.Folder) = with(holder) {
        applyIndent(this, item.deep)

        containerView.findViewById<TextView>(R.id.title)!!.setTextViewIfChanged(item.name)
        containerView.findViewById<CheckBox>(R.id.checkbox)!!.setCheckedIfChanged(item.isChecked)
        // The icon follows isExpanded, so an expanded folder shows the opened drawable.
        containerView.findViewById<ImageView>(R.id.icon)!!.setImageResource(
            if (item.isExpanded) R.drawable.folder_opened else R.drawable.folder)
    }
}
