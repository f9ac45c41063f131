/*
 * Shows the detail tab of one download, identified by an id passed in the fragment arguments. When
 * the view is created, the fragment sends a load intent. Every state the view model renders then
 * refreshes progress, peers, toggle check boxes and speeds. The hash, destination folder and click
 * listeners are bound only once, on the first state whose hash string is non-empty. Clicks on the
 * toggles go back to the view model as intents carrying the download id, and the detailsLoaded
 * flag ties the one-time binding to the current view.
 */
package com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.torlatra.core.common.extension.argumentLong
import com.torlatra.core.common.extension.getClipboardManager
import com.torlatra.core.common.extension.showToast
import com.torlatra.core.common.extension.showToastMessage
import com.torlatra.core.common.extension.toUri
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.filesystem.storage.getStorageIcon
import com.torlatra.torrent.format.ByteSize
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.presentation.ui.base.mvi.EmptyState
import com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail.adapter.DetailAdapter
import com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail.model.DetailIntent
import com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail.model.DownloadDetailViewState

import org.koin.androidx.viewmodel.ext.android.getViewModel

import java.io.File

class DownloadDetailFragment : BaseFragment<DetailIntent, DownloadDetailViewState, EmptyState>(R.layout.download_tab_details) {
    companion object {
        private const val downloadIdArgument = "downloadId"

        /**
         * Stores the id under the same key that the downloadId delegate reads through
         * argumentLong, so the fragment should be created here or given that argument before its
         * view is created.
         */
        fun newInstance(downloadId: Long) : DownloadDetailFragment = DownloadDetailFragment().apply {
            withArguments { putLong(downloadIdArgument, downloadId) }
        }
    }

    private val downloadId by argumentLong(downloadIdArgument)
    /**
     * Resolved on first access, which needs the fragment to be attached because context is
     * force-unwrapped.
     */
    private val accentColor: Int by lazy { ContextCompat.getColor(context!!, R.color.accent_darktheme) }
    private val primaryColor: Int by lazy { ContextCompat.getColor(context!!, R.color.primary) }

    private var detailsLoaded : Boolean = false

    /**
     * Built on first use from whatever filePaths returns at that moment; later states do not hand
     * the adapter a new list.
     */
    private val adapter: DetailAdapter by lazy {
        DetailAdapter(filePaths)
    }

    /**
     * Reads the latest state's trackersUri, or an empty list while no state exists yet.
     */
    private val filePaths: List<String>
        get() = getState()?.trackersUri ?: listOf()

    override fun createViewModel(): DownloadDetailViewModel = getViewModel()

    override fun renderState(state: DownloadDetailViewState) {
        // An empty hash means details have not arrived, so the one-time binding waits for a later
        // state, then runs once per view.
        if(detailsLoaded == false && state.hashCodeString.isNotEmpty()) {
            bindInitialState(state)
            detailsLoaded = true
        }

        // These values change while the download runs, so they are refreshed on every state.
        bindProgress(state.bytesDownloaded, state.totalBytes)
        bindPeers(state.connectedPeersCount, state.peersCount)
        bindToggles(state.isSequential, state.isQueueFilesDownload)
        bindSpeeds(state.downloadSpeed, state.uploadSpeed)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A new view has nothing bound yet.
        detailsLoaded = false
        // Starts loading; the states that result reach renderState.
        dispatchIntent(DetailIntent.LoadDetailsIntent(torrentId = downloadId))
    }

    private fun bindProgress(bytesDownloaded: Long, totalBytes: Long) {
        // With a zero total the percentage keeps its old text, avoiding a division by zero, while
        // the size line below still updates. Integer division truncates: 1500 of 2000 bytes gives
        // 75%, and 1999 of 2000 gives 99%.
        if(totalBytes != 0L) {
            val progressPercentage = 100 * bytesDownloaded / totalBytes
            requireView().findViewById<TextView>(R.id.DETAILS_DOWNLOADED_PERCENTAGE)!!.setTextViewIfChanged("$progressPercentage%")
        }

        // Shown as downloaded over total, both formatted by ByteSize with 3 as the second
        // argument.
        val progress = "${ByteSize.of(bytesDownloaded, 3).format()} / ${ByteSize.of(totalBytes, 3).format()}"
        requireView().findViewById<TextView>(R.id.DETAILS_DOWNLOADED_SIZE)!!.setTextViewIfChanged( progress ) }

    private fun bindToggles(isSequential: Boolean, isQueueFilesDownload: Boolean) {
        // Runs on each render so the boxes follow the values held by the view model, including
        // after a toggle intent is processed.
        requireView().findViewById<CheckBox>(R.id.DETAILS_SEQUENTIAL_CHECKBOX)!!
            .isChecked = isSequential

        requireView().findViewById<CheckBox>(R.id.DETAILS_QUEUE_FILES_CHECKBOX)!!
            .isChecked = isQueueFilesDownload
    }

    private fun bindHashcode(hashCodeString: String) {
        // Without a hash the container keeps its layout visibility and no copy actions are set.
        if(TextUtils.isEmpty(hashCodeString))
            return

        requireView().findViewById<LinearLayout>(R.id.DETAILS_HASHCODE_CONTAINER)!!.apply {
            visibility = View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.DETAILS_HASHCODE)!!.apply {
            text = hashCodeString
        }

        // The copy icon and a long press on the whole container both copy the same hash.
        requireView().findViewById<ImageView>(R.id.DETAILS_HASHCODE_COPY_BTN)!!.apply {
            setOnClickListener {
                copyHashcode(hashCodeString)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.DETAILS_HASHCODE_CONTAINER)!!.apply {
            setOnLongClickListener {
                copyHashcode(hashCodeString)
                true // consume event
            }
        }
    }

    private fun copyHashcode(hashCode: String) {
        // Without a context or clipboard manager, the copy is skipped and no toast appears.
        val clipboard = context?.getClipboardManager() ?: return
        val clip = ClipData.newPlainText("hashcode", hashCode)
        clipboard.setPrimaryClip(clip)

        resources.getString(R.string.toast_copy_hashcode).run { showToastMessage(this) }
    }

    private fun bindPeers(connected: Int, all: Int) {
        // Connected over total, for example 3/12.
        val content = "$connected/$all"
        requireView().findViewById<TextView>(R.id.DETAILS_PEERS_COUNT)!!.setTextViewIfChanged( content )
    }

    private fun bindSpeeds(downloadSpeed: Long, uploadSpeed: Long) {
        // The number and its unit go to separate views: formatNumber fills the speed text, and
        // unitLabel is inserted into the download and upload speed strings.
        val downloadSpeedSize = ByteSize.of(downloadSpeed, 3)
        val uploadSpeedSize = ByteSize.of(uploadSpeed, 3)

        requireView().findViewById<TextView>(R.id.DETAILS_DOWNLOAD_SPEED)!!.apply {
            text = downloadSpeedSize.formatNumber()
        }

        requireView().findViewById<TextView>(R.id.DETAILS_UPLOAD_SPEED)!!.apply {
            text = uploadSpeedSize.formatNumber()
        }

        requireView().findViewById<TextView>(R.id.DETAILS_DOWNLOAD_SPEED_VALUE)!!.apply {
            text = getString(R.string.download_speed, downloadSpeedSize.unitLabel)
        }

        requireView().findViewById<TextView>(R.id.DETAILS_UPLOAD_SPEED_VALUE)!!.apply {
            text = getString(R.string.upload_speed, uploadSpeedSize.unitLabel)
        }
    }

    /**
     * Sets check box values and listeners, the folder, the hash and zero speeds; renderState calls
     * this once per view.
     */
    private fun bindInitialState(viewState: DownloadDetailViewState) {
        bindSequentialCheckBox(viewState.isSequential)
        bindQueueCheckBox(viewState.isQueueFilesDownload)
        bindDestinationFolder(viewState.destinationFolder)
        bindHashcode(viewState.hashCodeString)
        bindSpeeds(0L, 0L)
    }

    private fun bindSequentialCheckBox(isChecked: Boolean) {
        requireView().findViewById<CheckBox>(R.id.DETAILS_SEQUENTIAL_CHECKBOX)!!.apply { this.isChecked = isChecked }

        // By the time this listener runs, the box has already toggled itself, so its isChecked is
        // the value the user chose.
        requireView().findViewById<CheckBox>(R.id.DETAILS_SEQUENTIAL_CHECKBOX)!!.setOnClickListener {
            dispatchIntent(DetailIntent.SetSequentialIntent(downloadId, sequential = requireView().findViewById<CheckBox>(R.id.DETAILS_SEQUENTIAL_CHECKBOX)!!.isChecked))
        }

        // Clicking the container toggles the check box as well
        requireView().findViewById<LinearLayout>(R.id.DETAILS_SEQUENTIAL_CONTAINER)!!
            .setOnClickListener {
                // The container has no toggle of its own, so it flips the box first and then sends
                // the new value, keeping what is sent equal to what is shown.
                requireView().findViewById<CheckBox>(R.id.DETAILS_SEQUENTIAL_CHECKBOX)!!.isChecked = !requireView().findViewById<CheckBox>(R.id.DETAILS_SEQUENTIAL_CHECKBOX)!!.isChecked
                dispatchIntent(DetailIntent.SetSequentialIntent(downloadId, sequential = requireView().findViewById<CheckBox>(R.id.DETAILS_SEQUENTIAL_CHECKBOX)!!.isChecked))
            }
    }

    private fun bindQueueCheckBox(isChecked: Boolean) {
        requireView().findViewById<CheckBox>(R.id.DETAILS_QUEUE_FILES_CHECKBOX)!!.apply { this.isChecked = isChecked }

        // Same pattern as the sequential box: a direct click sends the value the box has already
        // toggled to.
        requireView().findViewById<CheckBox>(R.id.DETAILS_QUEUE_FILES_CHECKBOX)!!.setOnClickListener {
            dispatchIntent(DetailIntent.SetQueueFilesIntent(downloadId, queueFiles = requireView().findViewById<CheckBox>(R.id.DETAILS_QUEUE_FILES_CHECKBOX)!!.isChecked))
        }

        // Clicking the container toggles the check box as well
        requireView().findViewById<LinearLayout>(R.id.DETAILS_QUEUE_FILES_CONTAINER)!!
            .setOnClickListener {
                // Flips the box and then dispatches, so the sent value matches the box.
                requireView().findViewById<CheckBox>(R.id.DETAILS_QUEUE_FILES_CHECKBOX)!!.isChecked = !requireView().findViewById<CheckBox>(R.id.DETAILS_QUEUE_FILES_CHECKBOX)!!.isChecked
                dispatchIntent(DetailIntent.SetQueueFilesIntent(downloadId, queueFiles = requireView().findViewById<CheckBox>(R.id.DETAILS_QUEUE_FILES_CHECKBOX)!!.isChecked))
            }
    }

    private fun bindDestinationFolder(destinationFolder: String) {
        val file = File(destinationFolder)
        val parent = file.parentFile
        requireView().findViewById<TextView>(R.id.DETAILS_DOWNLOAD_DESTINATION)!!.apply {
            // Rebuilds the path as the parent path, a slash and the name: "/storage/Download"
            // stays "/storage/Download", while a bare "Download" with no parent becomes
            // "/Download".
            text = String.format("%s/", parent?.absolutePath ?: "") + file.name
        }

        requireView().findViewById<ImageView>(R.id.DETAILS_DOWNLOAD_ICON)!!.apply {
            // The icon comes from getStorageIcon applied to the folder path.
            setImageResource(this@DownloadDetailFragment.context!!.getStorageIcon(file.path))
        }

        requireView().findViewById<LinearLayout>(R.id.DETAILS_DOWNLOAD_DESTINATION_CONTAINER)!!.apply {
            setOnClickListener {
                try {
                    val selectedUri = toUri(destinationFolder)
                    var intent = Intent(Intent.ACTION_VIEW)
                        .apply {
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            setDataAndType(selectedUri, "resource/folder")
                        }

                    // If no activity handles a folder view, the code falls back to GET_CONTENT for
                    // any type with the same uri.
                    if (intent.resolveActivity((appCompatActivity as FragmentActivity).packageManager) == null) {
                        intent = Intent(Intent.ACTION_GET_CONTENT)
                            .setDataAndType(selectedUri, "*/*")
                    }

                    // A chooser wraps whichever intent was kept; if starting it throws
                    // ActivityNotFoundException, the user sees a toast instead.
                    startActivity(Intent.createChooser(intent, "Select a File to Upload"))
                } catch (ex: ActivityNotFoundException) {
                    // alert user that no file manager was found
                    showToast(R.string.file_mngr_not_found)
                }
            }
        }
    }
}
