/*
 * Fills one row of the file list from a File: its name, a subtitle, and either a folder icon or an
 * extension label. Clicks on the row or its icon report the holder's adapter position to the
 * PositionListener, and a long click goes to the ItemSelector. While the row is attached to a
 * window it listens on the shared SelectionBus. When a selection event names any other position,
 * it calls updateSelection(false, true). The subscription is dropped on detach.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui.details

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.recycler.core.list.selection.SelectionBus
import app.recycler.core.list.selection.SelectionEvent
import com.torlatra.core.common.extension.countFiles
import com.torlatra.core.common.extension.getFileExtension
import com.torlatra.core.common.extension.getFileNameWithoutExtension
import com.torlatra.core.common.extension.getViewHolderContext
import com.torlatra.torrent.R
import com.torlatra.torrent.format.ByteSize
import com.torlatra.torrent.ui.fonts.EmptyCallback
import com.torlatra.torrent.ui.fonts.FontProvider
import com.torlatra.torrent.ui.fonts.ItemSelector
import com.torlatra.torrent.ui.fonts.PositionListener
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.File

class LeanbackFileManagerViewHolder(
    itemView: View,
    private val torrentOnly: Boolean,
    private val fontProvider: FontProvider,
    itemDelete: EmptyCallback,
    itemClick: PositionListener,
    sidebarOpenListener: ItemSelector<LeanbackFileManagerViewHolder>
): RecyclerView.ViewHolder(itemView) {

    /**
     * Each view is looked up once on first use; a missing id fails with a null-pointer error at
     * that point.
     */
    private val fileNameView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.fileName)!!
    }

    private val subTitleView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.fileSubTitle)!!
    }

    private val fileExtensionView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.fileExtension)!!
    }

    /**
     * The icon's click listener is set only when this view is first touched, which happens in the
     * first bindFile call.
     */
    private val imageView: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.fileImage)!!.apply {
            setOnClickListener { itemClick.onIndexChanged(this@LeanbackFileManagerViewHolder.adapterPosition) }
        }
    }

    private var selectionSubscription: Disposable? = null

    init {
        // adapterPosition is read at click time, so it may be -1 when the row is no longer bound;
        // FileListAdapter ignores such positions.
        itemView.setOnClickListener { itemClick.onIndexChanged(this@LeanbackFileManagerViewHolder.adapterPosition) }
        itemView.setOnLongClickListener { sidebarOpenListener.onItemAction(this.adapterPosition, this) }

        subTitleView.typeface = fontProvider.getRegularTypeface()
        fileExtensionView.typeface = fontProvider.getRegularTypeface()

        // Setup selection change list
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // The null check keeps a repeated attach from opening a second subscription.
                if (selectionSubscription == null) selectionSubscription = subscribeSelection()
            }

            override fun onViewDetachedFromWindow(v: View) {
                selectionSubscription?.dispose()
                selectionSubscription = null
            }
        })
    }

    /**
     * adapterPosition is read for each event, so the row skips only events for the position it
     * holds at that moment.
     */
    private fun subscribeSelection(): Disposable = SelectionBus
        .of(SelectionEvent::class.java)
        .observe()
        .map(PositionMapper)
        .filter { entry -> entry != adapterPosition }
        .subscribe({
            updateSelection(false, true)
        }, ErrorLogger)

    private object PositionMapper: Function<SelectionEvent, Int> {
        override fun apply(it: SelectionEvent): Int = it.position
    }

    /**
     * An error ends the stream after it is printed. The field is not cleared, so a new
     * subscription opens only after the view detaches and attaches again.
     */
    private object ErrorLogger: Consumer<Throwable> {
        override fun accept(error: Throwable) {
            error.printStackTrace()
        }
    }

    fun bindFile(file: File, selected: Boolean) {
        val fileName = file.name
        val isParent = fileName == ".."
        val isDirectory = file.isDirectory

        // Only the ".." row keeps its raw name; other names drop their extension.
        val displayName = if (isParent) fileName else file.getFileNameWithoutExtension()
        updateSelection(selected, false)
        fileNameView.text = displayName

        imageView.visibility = if (isDirectory) View.VISIBLE else View.GONE
        fileExtensionView.visibility = if (isDirectory) View.GONE else View.VISIBLE
        subTitleView.visibility = if (isParent) View.GONE else View.VISIBLE

        if (isDirectory) {

            // countFiles gets "torrent" as a filter in torrent-only mode and null otherwise, and
            // the count is worked out again on every bind.
            val fileCount = file.countFiles(if (torrentOnly) "torrent" else null)
            fileNameView.typeface = fontProvider.getBoldTypeface()
            subTitleView.text = getViewHolderContext().getString(R.string.file_count, fileCount)
        } else {

            // Format file size and set
            val fileSize = ByteSize.of(file.length(), 3).format()

            fileNameView.typeface = fontProvider.getRegularTypeface()
            subTitleView.text = String.format("%s %s", getViewHolderContext().getString(R.string.file_size), fileSize)

            // Update file type text
            fileExtensionView.text = file.getFileExtension()
        }
    }

    fun updateSelection(selected: Boolean = true, focused: Boolean = false) {

    }
}
