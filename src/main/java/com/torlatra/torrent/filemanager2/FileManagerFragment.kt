/*
 * Lets the user browse folders and files in the mode stored in its arguments, and turns taps,
 * swipes, search text and storage picks into effects sent through dispatchIntent. The view model
 * answers in two ways: renderState receives each full view state and refills the list, the storage
 * popup, the progress bar and the location header, while onSubscriptionReceived receives one-shot
 * events that lead to going back, a toast or a permission dialog. The mode decides which controls
 * onViewCreated sets up, which storages the popup offers and what the floating button does. Most
 * handlers return early while the current state reports loading.
 */
package com.torlatra.torrent.filemanager2

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ListPopupWindow
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.recycler.delegate.CompositeDelegateAdapter
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.torlatra.core.common.extension.animateFade
import com.torlatra.core.common.extension.argumentString
import com.torlatra.core.common.extension.closeKeyboard
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.extension.onTextChanged
import com.torlatra.core.common.extension.restoreLayoutState
import com.torlatra.core.common.extension.robotoCondensedRegular
import com.torlatra.core.common.extension.saveLayoutState
import com.torlatra.core.common.extension.setupRecyclerView
import com.torlatra.core.common.extension.showKeyboard
import com.torlatra.core.common.extension.showToast
import com.torlatra.core.common.extension.slowRendering
import com.torlatra.core.common.util.TimedLatch
import com.torlatra.core.common.util.hideAndGone
import com.torlatra.core.common.util.setTextIfChanged
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.callbacks.StorageType
import com.torlatra.torrent.filemanager.FileSystemItem
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.ui.files.swipe.SwipeCallback
import com.torlatra.torrent.ui.filecommands.FileActionListener
import com.torlatra.torrent.ui.filecommands.FileManagerItem
import com.torlatra.torrent.presentation.ui.screen.filemanager.recycler.main.folder.FolderListener
import com.torlatra.torrent.presentation.ui.screen.filemanager.recycler.main.folder.ManagerFolderDelegateAdapter
import com.torlatra.torrent.ui.files.swipe.SwipeCallback.SwipeItemListener
import com.torlatra.torrent.ui.storage.adapter.StorageAdapter
import com.torlatra.torrent.filemanager.state.FileManagerEffect
import com.torlatra.torrent.filemanager.state.FileManagerEvent
import com.torlatra.torrent.filemanager.state.FileManagerViewState
import com.torlatra.torrent.dialog.StorageModel
import com.torlatra.torrent.dialog.getCurrentStorageLocation
import com.torlatra.torrent.dialog.toStorageModels
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import java.io.File

class FileManagerFragment : BaseFragment<FileManagerEffect, FileManagerViewState, FileManagerEvent>(R.layout.fragment_file_manager),
    FileActionListener, FolderListener, SwipeItemListener {
    /**
     * Used only as the log tag in onDestroy.
     */
    private val tag = FileManagerFragment::class.java.simpleName

    companion object {
        /**
         * Both values go into the arguments bundle as strings, and the lazy mode and
         * destinationFolder properties read them back.
         */
        fun newInstance(mode: FileManagerMode, currentDestinationFolder: String): FileManagerFragment {
            val fragment = FileManagerFragment()
            fragment.withArguments {
                putString("mode", mode.toString())
                putString("currentDestinationFolder", currentDestinationFolder)
            }
            return fragment
        }
    }

    /**
     * The host activity must implement PathListener. The cast runs on first use, not on attach.
     */
    private val navigator by lazy { appCompatActivity as PathListener }
    /**
     * newInstance stores mode.toString(), so parse must accept that exact form.
     */
    private val mode: FileManagerMode by lazy { FileManagerMode.parse(argumentString("mode").value) }
    /**
     * Opened read-only as the first directory at the end of onViewCreated.
     */
    private val destinationFolder by argumentString("currentDestinationFolder")
    private val isAddTorrentMode by lazy { mode == FileManagerMode.ADD_TORRENT }
    private val isCreateTorrentMode by lazy { mode == FileManagerMode.CREATE_TORRENT }
    /**
     * The file delegate is told whether the screen is in add-torrent mode. Both delegates call
     * back into this fragment as their listener, and renderState replaces the items wholesale.
     */
    private val delegateAdapter by lazy {
        CompositeDelegateAdapter.Builder().apply {
            register(FileManagerItem(this@FileManagerFragment, isAddTorrentMode))
            register(ManagerFolderDelegateAdapter(this@FileManagerFragment))
        }.build()
    }
    /**
     * Backs the storage popup. renderState rebuilds it from the state's storages and then filters
     * it by mode, so popup positions refer to the filtered list.
     */
    private val folderListAdapter by lazy { StorageAdapter() }
    /**
     * Holds the last folder passed to onFolderSelected. The floating button uses it only in create
     * mode, and until a folder is tapped it is the empty string.
     */
    private var currentPath = ""
    /**
     * Reads false while the view model has no state yet.
     */
    private val isLoading: Boolean get() = getState()?.isLoading ?: false
    /**
     * Assigned in onViewCreated. selectStorage dismisses it, so it must exist before any storage
     * pick.
     */
    private lateinit var storagePopub: ListPopupWindow

    /**
     * Clears the query, drops focus, hides the keyboard if a context is attached, and fades the
     * search bar out.
     */
    private fun closeSearch() {
        findEditText(R.id.search_edit_text).run {
            setText("")
            clearFocus()
            this@FileManagerFragment.context?.closeKeyboard(this)
        }
        findLinearLayout(R.id.search_layout).animateFade(false)
    }

    /**
     * Shown when the view model reports the Stopped event.
     */
    private fun showNoWritePermissionDialog() {
        AlertDialog.Builder(context!!).setMessage(R.string.not_have_write)
            .setPositiveButton(R.string.ok) { dialogInterface, _ -> dialogInterface.cancel() }
            .show()
    }

    private fun createPopupWindow(): ListPopupWindow {
        return ListPopupWindow(context!!).apply {
            setAnchorView(findLinearLayout(R.id.default_folder))
            setAdapter(folderListAdapter)
            setAnimationStyle(R.style.PopupAnimation)
            isModal = true
            // The position indexes the adapter's current, already filtered items. Any exception
            // thrown by the lookup or by selectStorage is caught and ignored.
            setOnItemClickListener { _, _, position, _ ->
                try {
                    if (folderListAdapter.items.isNotEmpty()) {
                        selectStorage(folderListAdapter.items[position])
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Called only in the add-torrent and create-torrent modes. Each text change re-opens the
     * state's current directory with the typed text as the name filter, and the clear button stays
     * visible only while the text is non-empty.
     */
    private fun setupSearch() {
        findImageButton(R.id.search_button).visibility = View.VISIBLE
        findImageButton(R.id.search_button).onClick(::showSearch)
        findEditText(R.id.search_edit_text).onTextChanged {
            findImageButton(R.id.clear_search).visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
            dispatchIntent(FileManagerEffect.OpenFile(getState()?.currentDirectory ?: "", name = it))
        }
        findImageButton(R.id.close_search).onClick(::closeSearch)
        // Re-opens the current directory with an empty name filter. The edit text itself is
        // updated later through renderState's setTextIfChanged from the state's filterQuery.
        findImageButton(R.id.clear_search).onClick { dispatchIntent(FileManagerEffect.OpenFile(getState()?.currentDirectory ?: "", name = "")) }
    }

    @SuppressLint("CheckResult")
    private fun onFabClick() {
        if (isLoading) return
        TimedLatch()
        // Create mode hands the last tapped folder to the host. Every other mode sends its own
        // effect: Finish for add-torrent, ShowMessage for select-default and Exit for
        // select-destination.
        if (mode == FileManagerMode.CREATE_TORRENT) {
            navigator.onPathRemoved(currentPath)
        } else {
            when (mode) {
                FileManagerMode.ADD_TORRENT -> { dispatchIntent(FileManagerEffect.Finish) }
                FileManagerMode.SELECT_DEFAULT -> { dispatchIntent(FileManagerEffect.ShowMessage) }
                FileManagerMode.SELECT_DESTINATION -> { dispatchIntent(FileManagerEffect.Exit) }
                else -> {}
            }
        }
    }

    /**
     * A storage whose path lies outside the primary external storage directory is swapped for the
     * app's Downloads directory on that volume, if one exists. Example: for /storage/X1, the entry
     * /storage/X1/Android/data/pkg/files/Download contains that path and is opened instead. With
     * no matching entry, the storage path is used as it is.
     */
    private fun selectStorage(storage: StorageModel) {
        if (isLoading) return
        var path = storage.path
        if (!storage.path.contains(Environment.getExternalStorageDirectory().absolutePath.toString())) {
            val externalFilesDirs = ContextCompat.getExternalFilesDirs(context!!, Environment.DIRECTORY_DOWNLOADS)
            val filesDirsPaths: MutableList<File> = mutableListOf()
            for (filesDir in externalFilesDirs) {
                // getExternalFilesDirs returns null for volumes that are not available, so those
                // entries are skipped.
                if (filesDir != null && filesDir.absolutePath.contains(storage.path)) {
                    filesDirsPaths.add(filesDir)
                }
            }
            path = filesDirsPaths.firstOrNull()?.absolutePath ?: storage.path
        }

        // Opened with isHidden set, and the popup is closed afterwards.
        dispatchIntent(FileManagerEffect.OpenFile(path, isHidden = true))
        storagePopub.dismiss()
    }

    /**
     * currentPath is updated before the checks below, even when the folder is then refused.
     */
    override fun onFolderSelected(item: FileSystemItem.Folder?) {
        if (isLoading) return
        item ?: return
        currentPath = item.path

        // Outside the add/create modes, storage roots and the default Download folder are not opened
        if (!isAddTorrentMode && !isCreateTorrentMode) {
            // A folder whose path exactly matches one of the app's Downloads directories counts as
            // a storage root and is not opened.
            val externalFilesDirs = ContextCompat.getExternalFilesDirs(context!!, Environment.DIRECTORY_DOWNLOADS)
            var isStorage = false
            for (file in externalFilesDirs) {
                if (file != null && file.absolutePath == item.path) {
                    isStorage = true
                    break
                }
            }
            if (isStorage) return
            val sdCardPath = Environment.getExternalStorageDirectory().path
            // This is the primary storage's Download folder, for example
            // /storage/emulated/0/Download, and it is refused in the same way.
            val defaultFolderPath = "$sdCardPath/Download"
            if (defaultFolderPath == item.path) return
        }

        // Only back-folder entries are opened with isHidden false. The current filter and the
        // list's saved scroll state travel with the effect.
        var isHidden = true
        if (item.isBackFolder) isHidden = false

        dispatchIntent(FileManagerEffect.OpenFile(item.path, getState()?.filterQuery ?: "", item.isBackFolder, findRecyclerView(R.id.recycler_view).saveLayoutState(), isHidden = isHidden))
    }

    /**
     * Sends the file out through the ShareFile effect. onFilePaused also ends up here.
     */
    override fun onFileDownloaded(item: FileSystemItem.File) {
        if (isLoading) return
        dispatchIntent(FileManagerEffect.ShareFile(item))
    }

    /**
     * Reached through the SwipeCallback that setupRecyclerView registers with this fragment as its
     * listener.
     */
    override fun onItemSwiped(item: FileSystemItem.File) {
        if (isLoading) return
        dispatchIntent(FileManagerEffect.DeleteFile(item))
    }

    /**
     * In add-torrent mode the file path is reported as selected, and in create-torrent mode as
     * removed. The select modes ignore the tap.
     */
    override fun onFileStarted(item: FileSystemItem.File) {
        if (isLoading) return
        if (isAddTorrentMode || isCreateTorrentMode) {
            if (isAddTorrentMode) navigator.onPathSelected(item.path) else if (isCreateTorrentMode) navigator.onPathRemoved(item.path)
        }
    }

    override fun onFilePaused(item: FileSystemItem.File) {
        if (isLoading) return
        onFileDownloaded(item)
    }

    /**
     * Only the two select modes show this button, as onViewCreated decides.
     */
    private fun showNewFolderButton() {
        findImageButton(R.id.new_folder).visibility = View.VISIBLE
        findImageButton(R.id.new_folder).onClick(::showCreateFolderDialog)
    }

    private fun setupRecyclerView() {
        findRecyclerView(R.id.recycler_view).setupRecyclerView(delegateAdapter, SwipeCallback(context!!, delegateAdapter, this@FileManagerFragment))
    }

    /**
     * Created, Started and Destroyed all go back. Cancelled shows the folder-creation-failed
     * toast, and Stopped shows the write-permission dialog. ResultReceived restores the list's
     * scroll state from its result and, in the select modes, shows the floating button.
     */
    override fun onSubscriptionReceived(subscription: FileManagerEvent) {
        if (subscription is FileManagerEvent.ResultReceived) {
            findRecyclerView(R.id.recycler_view).restoreLayoutState(subscription.result)
            if (!isAddTorrentMode && !isCreateTorrentMode) findFloatingActionButton(R.id.fab).show()
        } else if (subscription == FileManagerEvent.Cancelled) {
            showToast(R.string.folder_creation_failed)
        } else if (subscription == FileManagerEvent.Created) {
            navigateBack()
        } else if (subscription == FileManagerEvent.Started) {
            navigateBack()
        } else if (subscription == FileManagerEvent.Stopped) {
            showNoWritePermissionDialog()
        } else if (subscription == FileManagerEvent.Destroyed) {
            navigateBack()
        }
    }

    /**
     * Each finder throws if the view is not created yet or if the id is absent from the layout, so
     * they may only run between view creation and view destruction.
     */
    private fun findViewById(id: Int) = requireView().findViewById<View>(id)!!
    private fun findToolbar(id: Int) = requireView().findViewById<Toolbar>(id)!!
    private fun findLinearLayout(id: Int) = requireView().findViewById<LinearLayout>(id)!!
    private fun findImageButton(id: Int) = requireView().findViewById<ImageButton>(id)!!
    private fun findEditText(id: Int) = requireView().findViewById<EditText>(id)!!
    private fun findRecyclerView(id: Int) = requireView().findViewById<RecyclerView>(id)!!
    private fun findFloatingActionButton(id: Int) = requireView().findViewById<FloatingActionButton>(id)!!
    private fun findTextView(id: Int) = requireView().findViewById<TextView>(id)!!
    private fun findProgressBar(id: Int) = requireView().findViewById<ProgressBar>(id)!!
    private fun findImageView(id: Int) = requireView().findViewById<ImageView>(id)!!
    override fun createViewModel(): FileManagerViewModel = getViewModel(
        clazz = FileManagerViewModel::class,
    ) {
        // The view model gets true in every mode except add-torrent.
        parametersOf(!isAddTorrentMode)
    }

    /**
     * The storage list is rebuilt from the state first and then narrowed by mode. Add and create
     * modes drop the internal download folder, and the select modes drop internal storage.
     */
    override fun renderState(state: FileManagerViewState) {
        delegateAdapter.items = state.items
        findProgressBar(R.id.progress_bar).isVisible = state.isLoading
        folderListAdapter.items = state.storages.toStorageModels(context!!)

        if (isAddTorrentMode || isCreateTorrentMode) {
            folderListAdapter.items = folderListAdapter.items.filter { it.type != StorageType.INTERNAL_DOWNLOAD_FOLDER }

            // In add-torrent mode the button appears only while files are selected. In create mode
            // it is always shown.
            if (!state.hasSelectedFiles && !isCreateTorrentMode) findFloatingActionButton(R.id.fab).hideAndGone() else
                findFloatingActionButton(R.id.fab).show()
        }

        findEditText(R.id.search_edit_text).setTextIfChanged(state.filterQuery)
        // The pair's first value is the location label and its second is the icon resource.
        val storageLocation = getCurrentStorageLocation(state.currentStorageType)
        findTextView(R.id.location_name).setTextViewIfChanged(storageLocation.first)
        findTextView(R.id.current_directory).setTextViewIfChanged(state.currentDirectory)
        findImageView(R.id.location_icon).setImageResource(storageLocation.second)

        if (!isAddTorrentMode && !isCreateTorrentMode) {
            // The visibility is read before it is changed, so that a flip can be detected. The tip
            // is shown for SD card or USB storage, and any change in its visibility triggers
            // slowRendering(150L) on the dialog container.
            val wasSdCardTipVisible: Boolean = findViewById(R.id.directory_sd_card_tip).isVisible
            folderListAdapter.items = folderListAdapter.items.filter { it.type != StorageType.INTERNAL_STORAGE }
            findViewById(R.id.directory_sd_card_tip).isVisible = (state.currentStorageType == StorageType.SD_CARD || state.currentStorageType == StorageType.USB_STORAGE)
            if (wasSdCardTipVisible != findViewById(R.id.directory_sd_card_tip).isVisible) findLinearLayout(R.id.file_dialog_container).slowRendering(150L)
        }
    }

    /**
     * If the list starts with a back-folder entry, the screen goes up one level through
     * onFolderSelected. Otherwise, or when the list is empty, it leaves. In the select modes, a
     * parent that is a storage root or the default Download folder is refused there, and the press
     * then does nothing.
     */
    override fun onBackPressed() {
        if (isLoading) return
        val fileFolders = getState()?.items ?: listOf()
        if (fileFolders.isEmpty()) { navigateBack(); return }
        val folderItem = fileFolders[0]
        if (folderItem is FileSystemItem.Folder && folderItem.isBackFolder) onFolderSelected(folderItem) else navigateBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(tag,"OnDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The popup is created before the location row is wired to show it. The select modes get the
     * new-folder button, and the other modes get search. Last, the destination folder from the
     * arguments is opened read-only.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        findToolbar(R.id.toolbar).init(getTitleText())
        findTextView(R.id.current_directory).setTypeface(robotoCondensedRegular)
        findEditText(R.id.search_edit_text).setTypeface(robotoCondensedRegular)
        setupRecyclerView()
        storagePopub = createPopupWindow()
        findLinearLayout(R.id.default_folder).onClick(storagePopub::show)

        if (!isAddTorrentMode && !isCreateTorrentMode) {
            showNewFolderButton()
        } else {
            setupSearch()
        }

        findFloatingActionButton(R.id.fab).run {
            onClick(::onFabClick)
        }
        dispatchIntent(FileManagerEffect.OpenFile(destinationFolder, isReadOnly = true))
    }

    /**
     * Each mode has its own title string.
     */
    private fun getTitleText(): String {
        return when (mode) {
            FileManagerMode.ADD_TORRENT -> getString(R.string.menu_item_add_torrent)
            FileManagerMode.SELECT_DEFAULT -> getString(R.string.select_default_folder)
            FileManagerMode.SELECT_DESTINATION -> getString(R.string.select_destination_folder)
            FileManagerMode.CREATE_TORRENT -> getString(R.string.title_activity_create_torrent)
        }
    }

    /**
     * The third input argument forbids empty input. The entered name and the list's scroll state
     * are sent together in the ShowDialog effect.
     */
    private fun showCreateFolderDialog() {
        MaterialDialog.Builder(context!!)
            .title(R.string.create_new_folder)
            .input("", "", false) { _, input ->
                dispatchIntent(FileManagerEffect.ShowDialog(input.toString(), findRecyclerView(R.id.recycler_view).saveLayoutState()))
            }
            .negativeText(R.string.cancel)
            .show()
    }

    private fun showSearch() {
        // Alpha is set to zero first so that the fade-in starts from fully transparent.
        findLinearLayout(R.id.search_layout).run {
            alpha = 0f
            animateFade(true)
        }
        findEditText(R.id.search_edit_text).run {
            requestFocus()
            this@FileManagerFragment.context?.showKeyboard(this)
        }
    }
}
