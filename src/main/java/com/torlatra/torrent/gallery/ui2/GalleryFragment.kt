/*
 * Shows gallery file and folder items in a RecyclerView and forwards user actions to
 * GalleryPresenter as MVI actions. The isInProgressMode argument, written by newInstance,
 * configures both item delegates and the presenter, and decides whether swiping is attached. Each
 * rendered state replaces the adapter's whole item list. Folder progress changes dispatch
 * ToggleFolder, swipes dispatch OpenFile, which the presenter handles by deleting the file by
 * search key and reloading, and each resume dispatches Dismiss.
 */
package com.torlatra.torrent.gallery.ui2

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.recycler.delegate.CompositeDelegateAdapter
import app.shared.core.ui.events.FileOpenedEvent
import app.shared.core.ui.events.bus.EventBus
import com.torlatra.core.common.extension.argumentBoolean
import com.torlatra.core.common.extension.setupRecyclerView
import com.torlatra.torrent.R
import com.torlatra.torrent.files.tree.FileListItem
import com.torlatra.torrent.presentation.gallery.swipe.GallerySwipeCallback
import com.torlatra.torrent.presentation.gallery.adapter.GalleryFileItemDelegate
import com.torlatra.torrent.presentation.gallery.adapter.StateListener
import com.torlatra.torrent.ui.folder.FolderItemDelegate
import com.torlatra.torrent.ui.folder.ProgressListener
import com.torlatra.torrent.presentation.gallery.state.GalleryTabAction
import com.torlatra.torrent.presentation.gallery.state.GalleryTabViewState
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.presentation.ui.base.mvi.EmptyState
import kotlinx.android.synthetic.main.fragment_gallery_list.recycler_view
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class GalleryFragment : BaseFragment<GalleryTabAction, GalleryTabViewState, EmptyState>(R.layout.fragment_gallery_list, hasMenu = false),
    StateListener, ProgressListener,
    GallerySwipeCallback.OnItemSwipedListener {
    /**
     * Read from the fragment arguments under the same key newInstance writes, so the two strings
     * must stay identical.
     */
    private val isInProgressMode: Boolean by argumentBoolean("isInProgressMode")
    /**
     * Built lazily on first use; both delegates receive the mode and this fragment as their
     * listener.
     */
    private val adapter: CompositeDelegateAdapter by lazy {
        val builder = CompositeDelegateAdapter.Builder()
        builder.register(GalleryFileItemDelegate(isInProgressMode, this))
        builder.register(FolderItemDelegate(isInProgressMode, this))
        builder.build()
    }

    override fun createViewModel(): GalleryPresenter {
        // parametersOf hands the mode to Koin, which supplies it as the presenter's
        // isInProgressMode constructor argument.
        return getViewModel { parametersOf(isInProgressMode) }
    }

    override fun renderState(state: GalleryTabViewState) {
        adapter.items = state.items
    }

    override fun onProgressChanged(item: FileListItem.FolderItem) {
        // The folder id travels in ToggleFolder, which makes the presenter reload items through
        // loadItems.
        dispatchIntent(GalleryTabAction.ToggleFolder(item.id))
    }

    override fun onItemSwiped(item: FileListItem.FileItem) {
        dispatchIntent(GalleryTabAction.OpenFile(item))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so storage videos are refreshed each time the screen returns, in
        // addition to the Dismiss the presenter dispatches at construction.
        dispatchIntent(GalleryTabAction.Dismiss)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        var gallerySwipeCallback: GallerySwipeCallback? = null
        // Swiping is disabled while in-progress items are shown
        if (!isInProgressMode) {
            // requireContext() relies on the fragment being attached, which holds during onViewCreated.
            gallerySwipeCallback = GallerySwipeCallback(requireContext(), adapter, this)
        }
        val rv: RecyclerView = recycler_view
        rv.setupRecyclerView(adapter, gallerySwipeCallback)
    }

    override fun onStateChanged(item: FileListItem.FileItem) {
        // Every state change posts FileOpenedEvent(true) to the bus channel keyed by that event
        // class.
        EventBus.channel(FileOpenedEvent::class.java).post(FileOpenedEvent(true))
    }

    companion object {
        fun newInstance(isInProgressMode: Boolean): GalleryFragment {
            return GalleryFragment().withArguments { putBoolean("isInProgressMode", isInProgressMode) }
        }
    }
}
