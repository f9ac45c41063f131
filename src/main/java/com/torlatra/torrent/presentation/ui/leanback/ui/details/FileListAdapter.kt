/*
 * Shows one directory's contents as rows, optionally limited to folders and .torrent files.
 * navigateTo replaces the whole list: it resolves the target directory, lists it, puts a ".." row
 * first when the directory has a parent, scrolls to the top and redraws. Each row's view holder
 * gets this adapter as its font source, click listener and long-click handler. A click reports the
 * row index back through onIndexChanged, which hands the matching File to itemClick.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui.details

import android.graphics.Typeface
import android.view.View
import app.recycler.legacy.LegacySingleTypeAdapter
import com.torlatra.core.common.util.getRobotoCondensedBold
import com.torlatra.core.common.util.getRobotoCondensedRegular
import com.torlatra.torrent.R
import com.torlatra.torrent.ui.fonts.EmptyCallback
import com.torlatra.torrent.ui.fonts.FontProvider
import com.torlatra.torrent.ui.fonts.ItemSelector
import com.torlatra.torrent.ui.fonts.PositionListener
import java.io.File

class FileListAdapter(
    private val torrentOnly: Boolean,
    private val itemDelete: (File) -> Unit,
    private val itemClick: (File) -> Unit
) : LegacySingleTypeAdapter<LeanbackFileManagerViewHolder>(),
    FontProvider,
    ItemSelector<LeanbackFileManagerViewHolder>,
    PositionListener,
    EmptyCallback {

    /**
     * Both typefaces load from the adapter's context on first use, then every row reuses them.
     */
    private val primaryTypeface: Typeface by lazy {
        context.getRobotoCondensedRegular()
    }

    private val secondaryTypeface: Typeface by lazy {
        context.getRobotoCondensedBold()
    }

    override fun getRegularTypeface(): Typeface = primaryTypeface

    override fun getBoldTypeface(): Typeface = secondaryTypeface

    override fun getItemCount(): Int = entries.size

    override fun getLayoutResId(position: Int): Int = R.layout.leanback_item_file

    override fun createViewHolder(viewType: Int, view: View)
            = LeanbackFileManagerViewHolder(view, torrentOnly, this, this, this, this)

    override fun onBindViewHolder(holder: LeanbackFileManagerViewHolder, position: Int) =
        holder.bindFile(entries[position], false)

    /**
     * getOrNull ignores positions outside the list, such as -1 for a row no longer bound.
     */
    override fun onIndexChanged(index: Int) {
        entries.getOrNull(index)?.let(itemClick)
    }

    /**
     * Returning true consumes every long click without further action.
     */
    override fun onItemAction(position: Int, holder: LeanbackFileManagerViewHolder): Boolean {
        return true
    }

    private var entries: MutableList<File> = mutableListOf()

    private var currentDirectory: File? = null

    fun navigateTo(file: File?) {
        // A ".." entry means go up: from /a/b the new directory is /a. Any other file becomes the
        // new directory itself, and null clears it.
        val newDirectory = if (file?.name == "..") currentDirectory?.parentFile else file
        currentDirectory = newDirectory
        // A null directory, or one that listFiles cannot read, leaves an empty list.
        entries = newDirectory?.let { listEntries(it) }?.toMutableList() ?: mutableListOf()

        if (hasParentDirectory()) {
            addParentLink(entries)
        } else {
            removeParentLink(entries)
        }

        updateEmptyState()
        notifyDataSetChanged()
    }

    /**
     * Folders stay, to be browsed. The extension match is case-sensitive, so "x.TORRENT" is left out.
     */
    private fun listEntries(file: File) = file.listFiles()?.let { files ->
        if (torrentOnly) files.filter { it.isDirectory || it.extension == "torrent" } else files.toList()
    }

    /**
     * At a root such as "/" there is no parent, so no ".." row is shown.
     */
    private fun hasParentDirectory() = currentDirectory?.parentFile != null

    private fun removeParentLink(list: MutableList<File>) {
        val items = list.filter { it.name == ".." }
        if (items.isEmpty()) {
            return
        }

        for (item in items) {
            if (!list.remove(item)) {
                break
            }
        }
    }

    private fun updateEmptyState() {
        if (!isEmpty()) {
            scrollToPosition(0)
        }
    }

    private fun addParentLink(list: MutableList<File>) {
        if (list.isEmpty() || list[0].name != "..") {
             list.add(0, File(".."))
        }
    }
}
