package com.torlatra.torrent.gallery.ui2

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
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
import com.torlatra.torrent.presentation.ui.base.ToolbarFragment
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import kotlinx.android.synthetic.main.fragment_gallery_list.recycler_view
import l.b.a.c.d.a.b

class GalleryFragment : BaseFragment<GalleryTabViewState, GalleryTabAction>(R.layout.fragment_gallery_list, hasOptionsMenu = false),
    StateListener, ProgressListener,
    GallerySwipeCallback.OnItemSwipedListener {
    /**
     * Read from the arguments set in newInstance. The same flag goes to both delegates and the
     * presenter, so they all work in one mode.
     */
    private val isInProgressMode: Boolean by argumentBoolean("isInProgressMode")
    /**
     * Built lazily so the flag is read after the arguments are attached, not while the fragment is
     * being constructed.
     */
    private val adapter: f.m.a.a.b.c.a by lazy {
        val builder = f.m.a.a.b.c.a.a_2()
        builder.a(GalleryFileItemDelegate(isInProgressMode, this))
        builder.a(FolderItemDelegate(isInProgressMode, this))
        builder.b()
    }

    override fun createPresenter(): GalleryPresenter {
        // The mode flag is handed over here so the presenter loads items for the same mode as the
        // adapter.
        return b(GalleryPresenter::class, null) { l.b.b.j.b(isInProgressMode) }
    }

    override fun render(state: GalleryTabViewState) {
        adapter.l(state.items)
    }

    override fun onProgressChanged(item: FileListItem.FolderItem) {
        dispatch(GalleryTabAction.ToggleFolder(item.id))
    }

    override fun onItemSwiped(item: FileListItem.FileItem) {
        // The presenter handles OpenFile by deleting the file by its key and then dispatching a
        // ToggleFolder.
        dispatch(GalleryTabAction.OpenFile(item))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Dispatched on every resume, so storage is cleared again each time the screen comes back.
        dispatch(GalleryTabAction.Dismiss)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        var gallerySwipeCallback: GallerySwipeCallback? = null
        // Swiping is disabled while in-progress items are shown
        if (!isInProgressMode) {
            // context!! relies on the fragment being attached, which holds during onViewCreated.
            gallerySwipeCallback = GallerySwipeCallback(context!!, adapter, this)
        }
        val rv: RecyclerView = recycler_view
        rv.setupRecyclerView(adapter, gallerySwipeCallback)
    }

    override fun onStateChanged(item: FileListItem.FileItem) {
        f.m.a.a.a.b.b.a(f.m.a.a.a.a::class.java).a(f.m.a.a.a.a(item.index))
    }

    companion object {
        /**
         * The flag goes through the arguments Bundle so it survives fragment recreation.
         */
        fun newInstance(isInProgressMode: Boolean): GalleryFragment {
            val fragment = GalleryFragment()
            ToolbarFragment.withArguments(fragment) { putBoolean("isInProgressMode", isInProgressMode) }
            return fragment
        }
    }
}
