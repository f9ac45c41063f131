/*
 * Adds a torrent from a URI passed in the arguments. It hands the URI to a view model, draws the
 * states it emits and reacts to its one-off effects. onViewCreated wires the add button and
 * dispatches Load. For magnet links, a 120-second countdown also runs until a state arrives with
 * loading off. The Empty effect places the details and files fragments, either in a tabbed pager
 * or in two frames. Other effects navigate through the host's TorrentEventListener or show
 * dialogs, and the start-anyway dialog can send StartTorrent again with true. countDownTimer is
 * the only mutable field, cleared by stopCountdown and onDestroyView.
 */
package com.torlatra.torrent.addtorrent

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.android.material.snackbar.Snackbar
import com.torlatra.core.common.extension.argumentString
import com.torlatra.core.common.extension.isLandscape
import com.torlatra.core.common.extension.isPortraitOnly
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.extension.showToastMessage
import com.torlatra.core.common.util.isMagnetLink
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.dialog.TabPagerAdapter
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.di.addtorrent.TorrentEventListener
import com.torlatra.torrent.presentation.ui.screen.addtorrent.details.AddTorrentDetailsFragment
import com.torlatra.torrent.addfiles.AddTorrentFilesFragment
import com.torlatra.torrent.addtorrent.contract.AddTorrentEffect
import com.torlatra.torrent.addtorrent.contract.AddTorrentIntent
import com.torlatra.torrent.addtorrent.contract.AddTorrentState
import com.torlatra.torrent.format.ByteSize

import kotlinx.android.synthetic.main.fragment_add_torrent.*

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

import java.util.concurrent.TimeUnit

class AddTorrentFragment : BaseFragment<AddTorrentIntent, AddTorrentState, AddTorrentEffect>(R.layout.fragment_add_torrent) {
    companion object {
        /**
         * The path is stored under "torrentUri", the same key the torrentUri delegate reads, so
         * the two strings must stay equal.
         */
        fun newInstance(torrentPath: String): AddTorrentFragment {
            return AddTorrentFragment().withArguments { putString("torrentUri",
                torrentPath) }
        }
    }

    private val logTag = AddTorrentFragment::class.java.simpleName

    /**
     * Filled only by the first Empty effect; later Empty effects reuse its fragments.
     */
    private val pagerAdapter by lazy { TabPagerAdapter(childFragmentManager) }
    /**
     * Both child fragments are created once per fragment instance, so the pager and the frame
     * branch always place the same objects.
     */
    private val detailsFragment by lazy { AddTorrentDetailsFragment.newInstance(torrentUri) }
    private val filesFragment by lazy { AddTorrentFilesFragment.createInstance() }

    private val torrentUri: String by argumentString("torrentUri")
    /**
     * Non-null only between startCountdown and the next stopCountdown or onDestroyView.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Resolved on first use. The cast throws if the host activity does not implement
     * TorrentEventListener.
     */
    private val navigator by lazy { appCompatActivity as TorrentEventListener }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        appCompatActivity.setSupportActionBar(toolbar)

        // Always sends false from the button; only the start-anyway dialog sends true.
        action_add_torrent.onClick { dispatchIntent(AddTorrentIntent.StartTorrent(false)) }


        // Load is dispatched on every view creation, including after the view is recreated.
        dispatchIntent(AddTorrentIntent.Load)

        // Magnet links need metadata to be fetched first, so a timeout is shown
        if (isMagnetLink(torrentUri)) {
            startCountdown()
        } else {
            text_view_timer?.visibility = View.GONE
        }
    }

    private fun startCountdown() {
        // Runs 120000 ms with a tick every 1000 ms, so the timer text counts down from about 120
        // to 0.
        countDownTimer = object : CountDownTimer(120000, 1000) {
            override fun onFinish() {
                // Reaching the end counts as failure only if the last rendered state still showed
                // loading; the null check covers a missing progress bar.
                if (progress_bar != null && progress_bar.visibility == View.VISIBLE) {
                    Toast.makeText(context, getString(R.string.status_torrent_not_found), Toast.LENGTH_LONG).show()
                    navigateBack()
                }
            }

            override fun onTick(millisUntilFinished: Long) {
            // toSeconds truncates, so 119500 ms remaining shows as 119.
            text_view_timer?.text =
                (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)).toString()
            }
        }
        countDownTimer?.start()
    }

    /**
     * Runs on every render with loading off, so repeat calls must do nothing harmful: cancel is
     * skipped once the field is null, and hiding the view again changes nothing.
     */
    private fun stopCountdown() {
        countDownTimer?.cancel()
        countDownTimer = null
        text_view_timer.visibility = View.GONE
    }

    override fun onDestroyView() {
        // Cancelled before the views are released, so onTick and onFinish cannot run against a
        // destroyed view.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroyView()
    }

    override fun createViewModel(): AddTorrentMainViewModel {
        // The argument URI is passed to the Koin-built view model as its construction parameter.
        return getViewModel { parametersOf(torrentUri) }
    }

    override fun renderState(state: AddTorrentState) {
        add_torrent_name.setTextViewIfChanged(state.torrentName)

        // onFinish reads this visibility to decide whether loading timed out.
        progress_bar.visibility = if(state.isLoading) View.VISIBLE else View.GONE
        if (!state.isLoading) {
            stopCountdown()
        }

        // Any state with isStarted set calls onCancel, even on later renders.
        if (state.isStarted) {
            navigator.onCancel()
        }
    }

    override fun onSubscriptionReceived(subscription: AddTorrentEffect) {
        when (subscription) {
            // In the frame branch, the tags come from makeFragmentTag with the pager id and
            // positions 0 and 1, so each child gets the tag its pager position would give it.
            AddTorrentEffect.Empty -> {
                // The pager exists only in some layouts; otherwise both fragments are shown side by side
                view_pager?.also {
                    // A non-empty adapter means the fragments were added by an earlier Empty
                    // effect; adding them again would duplicate the tabs, so the adapter is only
                    // reattached.
                    if (pagerAdapter.count > 0) {
                        tab_layout!!.setupWithViewPager(it)
                        view_pager!!.adapter = pagerAdapter

                        return
                    }

                    tab_layout!!.setupWithViewPager(it)
                    pagerAdapter.addFragment(detailsFragment, getString(R.string.tab_details))
                    pagerAdapter.addFragment(filesFragment, getString(R.string.tab_files))
                    view_pager!!.adapter = pagerAdapter
                }
                    ?: childFragmentManager.beginTransaction()
                        .replace(R.id.details_fragment_frame, detailsFragment, TabPagerAdapter.makeFragmentTag(R.id.view_pager, 0))
                        .replace(R.id.files_fragment_frame, filesFragment, TabPagerAdapter.makeFragmentTag(R.id.view_pager, 1))
                        .commit()
            }

            is AddTorrentEffect.ShowTorrentAdded -> {
                // Landscape without a portrait lock just closes through onCancel; otherwise the id
                // and name pair is reported to the host.
                if ((requireContext().isLandscape() && !isPortraitOnly)) {
                    navigator.onCancel()
                } else {
                    with(subscription.idAndName) {
                        navigator.onProgressUpdated(first, second)
                    }
                }
            }

            AddTorrentEffect.ShowTorrentNotAdded -> {
                // Uses the torrent name, or the raw URI if there is no state yet.
                showToastMessage(getTorrentName() + " " + getString(R.string.not_added))
                navigateBack()
            }

            is AddTorrentEffect.ShowTorrentAlreadyDownloaded -> {
                showAlreadyDownloadingDialog(subscription.name)
            }

            is AddTorrentEffect.ShowPathToWriteUnavailable -> {
                // The snackbar is anchored to the activity's content view, not to this fragment's
                // view.
                Snackbar.make(appCompatActivity.findViewById<View>(android.R.id.content)!!,
                    "${getString(R.string.path_unavailable)} ${subscription.path}", Snackbar.LENGTH_SHORT).show()
            }

            AddTorrentEffect.ShowNotHavePermissionToWrite -> {
                Snackbar.make(appCompatActivity.findViewById<View>(android.R.id.content)!!,
                    getString(R.string.not_have_write), Snackbar.LENGTH_SHORT).show()
            }

            AddTorrentEffect.ShowNoFilesSelected -> {
                showNoFilesSelectedDialog()
            }

            AddTorrentEffect.ShowNotSupportedFileSize -> {
                showStartAnywayDialog(buildNotSupportedFileSizeMessage())
            }

            is AddTorrentEffect.ShowNotEnoughFreeSpace -> {
                with(subscription) {
                    // Free space is reported alongside the selected size.
                    showStartAnywayDialog(buildNotEnoughSpaceMessage(selectedBytes, freeSpace))
                }
            }

            is AddTorrentEffect.ShowNotSupportedFileSizeAndNotEnoughFreeSpace -> {
                with(subscription) {
                    // The unsupported-size text comes first, then the free-space text, each ending
                    // with a blank line.
                    showStartAnywayDialog(buildUnsupportedSizeMessage(selectedBytes, freeSpace))
                }
            }
        }
    }

    private fun showNoFilesSelectedDialog() {
        AlertDialog.Builder(appCompatActivity)
            .setTitle(R.string.no_files_selected)
            .setMessage(R.string.select_at_least_one_file)
            .setPositiveButton(R.string.ok, CancelDialogListener)
            .show()
    }

    private fun showStartAnywayDialog(message: String) {
        // Every message passed in ends with "\n\n", so the question appears as its own paragraph.
        val msg = message + getString(R.string.start_anyway_question)

        AlertDialog.Builder(appCompatActivity)
            .setPositiveButton(
                getString(R.string.yes) + " " + getString(R.string.not_recommended)
            ) { dialog, which ->
                dialog.cancel()
                // The retry sends true after the user accepts the warning.
                dispatchIntent(AddTorrentIntent.StartTorrent(true))
            }
            .setNegativeButton(R.string.no, DismissDialogListener)
            .setMessage(msg)
            .show()
    }

    private fun showAlreadyDownloadingDialog(torrentName: String) {
        // The dialog cannot be cancelled, so the user must pick one button: one asks for the
        // existing torrent's id and name, the other calls navigateBack.
        AlertDialog.Builder(appCompatActivity)
            .setTitle(R.string.already_in_list)
            .setMessage("\"$torrentName\" ${getString(R.string.already_downloading)}")
            .setPositiveButton(
                R.string.open_details
            ) { _, _ -> dispatchIntent(AddTorrentIntent.ObserveTorrentIdAndName) }
            .setNegativeButton(R.string.cancel) { _, _ -> navigateBack() }
            .setCancelable(false)
            .show()
    }

    /**
     * Callers pass selected bytes as supportedCount and free space as totalCount.
     */
    private fun buildUnsupportedSizeMessage(supportedCount: Long, totalCount: Long): String {
        return buildNotSupportedFileSizeMessage() + buildNotEnoughSpaceMessage(supportedCount, totalCount)
    }

    private fun buildNotEnoughSpaceMessage(supportedCount: Long, totalCount: Long): String {
        val supportedFilesCount = ByteSize.of(supportedCount, 4)
        val totalFilesCount = ByteSize.of(totalCount, 4)
        // The string resource takes two format arguments: the selected size, then the free space.
        return getString(R.string.not_enough_free_space, supportedFilesCount, totalFilesCount) + "\n\n"
    }

    private fun buildNotSupportedFileSizeMessage(): String {
        return getString(R.string.not_supported_file_size) + "\n\n"
    }

    private fun getTorrentName(): String {
        // getState can be null before the first state arrives.
        return getState()?.torrentName ?: torrentUri
    }

    /**
     * Stateless singleton, so one instance serves every dialog it is attached to.
     */
    private object CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }

    /**
     * Behaves the same as CancelDialogListener; both call cancel on the dialog.
     */
    private object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, id: Int) {
            dialog.cancel()
        }
    }
}
