/*
 * Shows a torrent's files and folders as a list where the user picks what to add, with a
 * select-all checkbox beside it. Row clicks and checkbox taps become intents sent through
 * dispatchIntent to AddTorrentFilesViewModel, and the fragment changes no selection itself.
 * renderState then pushes the new file list and the all-selected flag back into the adapter, the
 * checkbox and its label. The open and close folder callbacks send the same toggle intent, and so
 * do both file callbacks.
 */
package com.torlatra.torrent.addfiles

import android.os.Bundle
import android.util.Log
import android.view.View
import app.recycler.delegate.CompositeDelegateAdapter
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.extension.setupRecyclerView
import com.torlatra.core.common.util.setCheckedIfChanged
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.addfiles.state.AddTorrentFilesIntent
import com.torlatra.torrent.addfiles.state.AddTorrentFilesState
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.FileItem
import com.torlatra.torrent.filelist.adapter.content.FileItemListener
import com.torlatra.torrent.filelist.adapter.content.FileListItem
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.presentation.ui.base.mvi.EmptyState
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.folder.FolderDelegateAdapter
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.folder.FolderItemListener
import kotlinx.android.synthetic.main.fragment_add_torrent_files_tab.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Acts as the listener for both row delegates, so clicks on file and folder rows arrive in the
 * overrides below.
 */
class AddTorrentFilesFragment :
    BaseFragment<AddTorrentFilesIntent, AddTorrentFilesState, EmptyState>(
        R.layout.fragment_add_torrent_files_tab,
        hasMenu = false
    ),
    FileItemListener, FolderItemListener {

    companion object {
        fun createInstance(): AddTorrentFilesFragment {
            return AddTorrentFilesFragment()
        }
    }

    private val logTag = AddTorrentFilesFragment::class.java.simpleName

    /**
     * Built lazily on first use, which is the setupRecyclerView call in onViewCreated. One
     * delegate draws file rows and one draws folder rows, and renderState replaces the item list
     * they share.
     */
    private val adapter by lazy {
        val builder = CompositeDelegateAdapter.Builder()
        builder.register(FileListItem(false, this))
        builder.register(FolderDelegateAdapter(this))
        builder.build()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recycler_view.setupRecyclerView(adapter)
        // The wrapping view sends the opposite of the checkbox's current value, so a tap on it
        // flips the selection. A tap on the checkbox itself uses the default argument instead.
        toggle_wrap.onClick { setAllSelected(!toggle_all.isChecked) }
        toggle_all.onClick { setAllSelected() }
    }

    override fun onPause() {
        super.onPause()
        Log.d(AddTorrentFilesFragment::class.java.simpleName, "onPause")
    }

    /**
     * Opening and closing a folder both dispatch a toggle, so the view model and use case decide
     * the folder's new state.
     */
    override fun onFolderOpened(item: FileItem.Folder) {
        onFolderClosed(item)
    }

    override fun onFolderClosed(item: FileItem.Folder) {
        dispatchIntent(AddTorrentFilesIntent.ToggleFolderIntent(item))
    }

    /**
     * Selecting and deselecting both dispatch a toggle, so the resulting state does not depend on
     * which callback fired.
     */
    override fun onFileSelected(item: FileItem.TorrentFile) {
        Log.d(logTag, "Click on torrent file")
        onFileDeselected(item)
    }

    override fun onFileDeselected(item: FileItem.TorrentFile) {
        dispatchIntent(AddTorrentFilesIntent.ToggleFileIntent(item))
    }

    override fun createViewModel(): AddTorrentFilesViewModel = getViewModel()

    /**
     * Called with each new state. The label offers the opposite action: "deselect all" while
     * everything is selected, "select all" otherwise.
     */
    override fun renderState(state: AddTorrentFilesState) {
        adapter.items = state.files
        toggle_all.setCheckedIfChanged(state.allSelected)
        toggle_text.setTextViewIfChanged(
            if (state.allSelected) getString(R.string.menu_item_deselect_all) else getString(
                R.string.menu_item_select_all
            )
        )
    }

    // Without an argument the current state of the checkbox is sent
    private fun setAllSelected(selected: Boolean = toggle_all.isChecked) {
        dispatchIntent(AddTorrentFilesIntent.ToggleAllIntent(selected))
    }
}
