/*
 * Shows the file and folder tree of one download in a swipeable list and turns taps, unchecks and
 * swipes into PeerAction intents for FilesPresenter. The download id comes from the fragment
 * arguments set by newInstance and is attached to every intent. When the view is created, the list
 * is set up and an initial PositionSelected is dispatched. Each rendered state then replaces the
 * adapter items. Destructive actions go through confirmation dialogs first, and opening a file
 * hands a content URI to an external viewer.
 */
package com.torlatra.torrent.files

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.MimeTypeMap
import app.shared.core.ui.events.FileOpenedEvent
import app.shared.core.ui.events.bus.EventBus
import app.recycler.delegate.CompositeDelegateAdapter
import com.torlatra.core.common.extension.argumentLong
import com.torlatra.core.common.extension.setupRecyclerView
import com.torlatra.core.common.util.FileUriProvider
import com.torlatra.torrent.R
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.presentation.ui.base.mvi.EmptyState
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.folder.FolderDelegateAdapter
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.folder.FolderItemListener
import com.torlatra.torrent.dialog.InputDialogBuilder
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.FileItem
import com.torlatra.torrent.filelist.adapter.content.FileItemListener
import com.torlatra.torrent.filelist.adapter.content.FileListItem
import com.torlatra.torrent.download.files.state.DownloadFilesViewState
import com.torlatra.torrent.download.files.state.PeerAction
import com.torlatra.torrent.download.files.swipe.SwipeToDeleteCallback
import kotlinx.android.synthetic.main.download_tab_files.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File

class TorrentFilesFragment : BaseFragment<PeerAction, DownloadFilesViewState, EmptyState>(R.layout.download_tab_files, hasMenu = false),
    FileItemListener,
    FolderItemListener,
    SwipeToDeleteCallback.OnItemSwipedListener{

    /**
     * Read from the "downloadId" argument, so the key must match the one newInstance writes;
     * create the fragment through newInstance.
     */
    private val downloadId : Long by argumentLong("downloadId")

    companion object FilesFragmentFactory{
        fun newInstance(downloadId : Long) : TorrentFilesFragment{
            return TorrentFilesFragment().withArguments {
                putLong("downloadId", downloadId)
            }
        }

        // Confirmation dialog that names the file; onDelete runs only when the positive button is
        // pressed, and dismissing does nothing.
        private fun Context.buildDeleteFileDialog(fileName: String, onDelete : () -> Unit){
            InputDialogBuilder(this).apply {
                setTitle(R.string.dialog_delete_file_title)
                setMessage(getString(R.string.dialog_delete_file_message, fileName))
                setHeaderIcon(R.drawable.delete_white)
                setAccentColor(R.color.redtransparent)
                setPositiveButton(R.string.dialog_delete_file_positive){ _, _ ->
                    onDelete()
                }
            }
                .build()
                .show()
        }

        // Shared by onFileSelected for both a missing file and a failed viewer launch; onConfirm
        // runs only on OK.
        private fun Context.buildForceRecheckDialog(onConfirm : () -> Unit){
            InputDialogBuilder(this).apply {
                setTitle(R.string.dialog_force_recheck_title)
                setMessageRes(R.string.dialog_force_recheck_message)
                setHeaderIcon(R.drawable.ic_refresh_white)
                setPositiveButton(android.R.string.ok){ _, _ ->
                    onConfirm()
                }
            }
                .build()
                .show()
        }

        // Used by showForceRecheckDialog; as in the other dialogs, its callback runs only on the
        // positive button.
        private fun Context.buildDeletedFileDialog(onConfirm : () -> Unit){
            InputDialogBuilder(this).apply {
                setTitle(R.string.dialog_deleted_file_title)
                setMessageRes(R.string.dialog_deleted_file_message)
                setHeaderIcon(R.drawable.ic_refresh_white_24dp)
                setPositiveButton(android.R.string.ok){ _, _ ->
                    onConfirm()
                }
            }
                .build()
                .show()
        }
    }

    /**
     * Built lazily with one delegate for files and one for folders, both calling back into this
     * fragment through FileItemListener and FolderItemListener.
     */
    private val adapter : CompositeDelegateAdapter by lazy{
        CompositeDelegateAdapter.Builder().apply {
            register(FileListItem(true, this@TorrentFilesFragment))
            register(FolderDelegateAdapter(this@TorrentFilesFragment))
        }.build()
    }

    /**
     * Unlike the initial load in onViewCreated, this passes the folder's id as the index argument
     * of PositionSelected.
     */
    override fun onFolderOpened(item: FileItem.Folder) {
        dispatchIntent(PeerAction.PositionSelected(downloadId, item.id))
    }

    override fun onFolderClosed(item: FileItem.Folder) {
        dispatchIntent(PeerAction.ItemMoved(downloadId, item))
    }

    /**
     * The event is posted before any check, so listeners hear about every tap, even when the file
     * is missing or incomplete.
     */
    override fun onFileSelected(item: FileItem.TorrentFile) {
        EventBus.channel(FileOpenedEvent::class.java).post(FileOpenedEvent(item.validHash))
        // The file is gone from disk: offer to recheck the whole torrent
        if(!File(item.path).exists()) {
            context?.buildForceRecheckDialog { dispatchIntent(PeerAction.Dismissed(downloadId)) }
            return
        }

        // Files that exist but are not completed are ignored without any feedback.
        if(!item.isCompleted) return

        val intent = Intent(Intent.ACTION_VIEW)
        // A content URI from the app's FileProvider, which the viewer may read.
        val uri: Uri = FileUriProvider.getFileUri(requireContext(), File(item.path))
        // Without the read grant, the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        if(item.validHash) intent.setDataAndType(uri, "video/*")
        else{
            val extension = MimeTypeMap.getFileExtensionFromUrl(item.path)
            var mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            mimeType = mimeType ?: "*/*"
            intent.setDataAndType(uri, mimeType)
        }
        // Any launch failure, such as no activity handling the type, shows the recheck dialog
        // instead of crashing.
        try{
            startActivity(intent)
        } catch (e : Exception){
            context?.buildForceRecheckDialog { dispatchIntent(PeerAction.Dismissed(downloadId)) }
        }
    }

    /**
     * A deleted file goes through the confirmation dialog; any other file's new state is sent as
     * ItemUpdated straight away.
     */
    override fun onFileDeselected(item: FileItem.TorrentFile) {
        if(item.isDeleted) showForceRecheckDialog(item)
        else dispatchIntent(PeerAction.ItemUpdated(downloadId, item))
    }

    /**
     * Swiping never deletes directly: deleted files get the deleted-file dialog, and others get a
     * delete confirmation.
     */
    override fun onItemSwiped(item: FileItem.TorrentFile) {
        if(item.isDeleted) showForceRecheckDialog(item)
        else showDeleteFileDialog(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // context!! throws if the fragment is detached; the swipe callback reports to
        // onItemSwiped.
        recycler_view.setupRecyclerView(adapter, SwipeToDeleteCallback(context!!, adapter, this))
        // Initial load without an index, so the default of PositionSelected applies.
        dispatchIntent(PeerAction.PositionSelected(downloadId))
    }

    override fun createViewModel(): FilesPresenter {
        return getViewModel()
    }

    override fun renderState(state: DownloadFilesViewState) {
        // Replaces the whole adapter list on every state.
        adapter.items = state.items
    }

    /**
     * Dispatches ItemDeleted with the given item only after the user confirms.
     */
    private fun showForceRecheckDialog(item : FileItem.TorrentFile){
        context?.buildDeletedFileDialog(onConfirm = {
            dispatchIntent(PeerAction.ItemDeleted(downloadId, item))
        })
    }

    /**
     * Shows item.name in the message but sends item.path in the PathSelected intent.
     */
    private fun showDeleteFileDialog(item: FileItem.TorrentFile){
        context?.buildDeleteFileDialog(item.name, onDelete = {
            dispatchIntent(PeerAction.PathSelected(downloadId, item.path))
        })
    }
}
