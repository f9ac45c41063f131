/*
 * Shows one download's details. The fragment reads the download id and name from its arguments
 * and, in onViewCreated, fills the toolbar, tabs, pieces view and name. It then dispatches a load
 * intent, and the resulting DownloadDetailViewState comes back through renderState, which updates
 * the progress header and the piece drawing. In landscape the screen stays only when portrait-only
 * is set, and it re-locks portrait on each resume.
 */
package com.torlatra.torrent.presentation.ui.screen.downloadinformation

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar

import com.google.android.material.tabs.TabLayout
import com.torlatra.core.common.extension.argumentLong
import com.torlatra.core.common.extension.argumentString
import com.torlatra.core.common.extension.isLandscape
import com.torlatra.core.common.extension.isPortraitOnly
import com.torlatra.core.common.extension.setRequestedPortrait
import com.torlatra.core.common.extension.setVisible
import com.torlatra.torrent.R
import com.torlatra.torrent.downloadtabs.DownloadTabsFragment
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.presentation.ui.base.mvi.EmptyState
import com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail.DownloadDetailViewModel
import com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail.model.DetailIntent
import com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail.model.DownloadDetailViewState

import org.koin.androidx.viewmodel.ext.android.getViewModel

class DownloadInformationFragment :
    BaseFragment<DetailIntent, DownloadDetailViewState, EmptyState>(
        R.layout.fragment_download_details,
        hasMenu = false
    ) {

    // Resolves the tab fragment's tag; the value is not kept
    init {
        DownloadTabsFragment::class.java.simpleName
    }

    /**
     * Assigned in onViewCreated only after the landscape early return, and it must be set before
     * renderState draws pieces.
     */
    private lateinit var piecesSurfaceView: PiecesSurfaceView

    /**
     * Read lazily from the fragment arguments; the keys must match the ones newInstance writes.
     */
    private val downloadId: Long by argumentLong("downloadId")
    private val torrentName: String by argumentString("torrentName")

    /**
     * Puts the tabs fragment into R.id.content, replacing whatever was there; onViewCreated passes
     * the torrent name as the tab name.
     */
    private fun showTab(tabName: String) {
        replaceFragment(R.id.content, DownloadTabsFragment.newInstance(downloadId, tabName));

    }

    /**
     * Runs on every resume, so the portrait lock is applied again after the fragment comes back to
     * the foreground.
     */
    override fun onResume() {
        super.onResume()
        if (isPortraitOnly) {
            setRequestedPortrait(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Landscape without the portrait-only setting leaves the screen at once, and none of the
        // views below are set up.
        if (isLandscape && !isPortraitOnly) {
            navigateBack()
            return
        }
        // Reaching this point in landscape means portrait-only is set, so the tab strip is hidden.
        if (isLandscape) {
            requireView().findViewById<TabLayout>(R.id.tab_layout)?.setVisible(false)
        }
        // The non-null assertion requires the layout to contain R.id.toolbar, or this line throws.
        requireView().findViewById<Toolbar>(R.id.toolbar)!!.init(getString(R.string.details_title))

        showTab(torrentName)

        piecesSurfaceView = view.findViewById<View>(R.id.pieces_view) as PiecesSurfaceView
        // Long.toInt keeps only the low 32 bits, so an id above Int.MAX_VALUE reaches the view as
        // a different number.
        piecesSurfaceView.setDownloadInfoId(downloadId.toInt())

        requireView().findViewById<TextView>(R.id.downloadName)!!.text = torrentName
        // Dispatched last, so the views that renderState and updateHeader look up are already set
        // up when state arrives.
        dispatchIntent(DetailIntent.LoadDetailsIntent(downloadId))
    }

    override fun createViewModel(): DownloadDetailViewModel {
        return getViewModel()
    }

    override fun renderState(state: DownloadDetailViewState) {
        // context!! requires the fragment to be attached whenever a state is rendered.
        updateHeader(state.progress, state.getTimeLeftText(context!!))
        // Pieces are redrawn only when the state has piece flags, so an empty list keeps the last
        // drawing.
        if (state.pieces.isNotEmpty()) piecesSurfaceView.updatePieces(state.pieces)
    }

    /**
     * Chooses one of three header looks by comparing progress with the bar's max: below max with
     * "∞" shows the checking icon, below max otherwise shows the downloading icon and the bar, and
     * at max hides the bar and time and shows the complete icon.
     */
    private fun updateHeader(progress: Int, timeLeft: String) {
        requireView().findViewById<TextView>(R.id.details_header_time)!!.text = timeLeft
        requireView().findViewById<ProgressBar>(R.id.downloadProgress)!!.progress = progress
        if (progress != requireView().findViewById<ProgressBar>(R.id.downloadProgress)!!.max) {
            // An infinite time left is shown while the download is being checked
            if (timeLeft == "\u221e") {
                // Visibility is left unchanged here, so the bar and time keep whatever visibility
                // the previous state set.
                requireView().findViewById<ImageView>(R.id.status_image)!!.setImageResource(R.drawable.ic_status_checking_48dp)
            } else {
                requireView().findViewById<ImageView>(R.id.status_image)!!.setImageResource(R.drawable.ic_status_downloading_48dp)
                requireView().findViewById<ProgressBar>(R.id.downloadProgress)!!.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.details_header_time_layout)!!.visibility = View.VISIBLE
            }
        } else if (progress == requireView().findViewById<ProgressBar>(R.id.downloadProgress)!!.max) {
            requireView().findViewById<ProgressBar>(R.id.downloadProgress)!!.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.details_header_time_layout)!!.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.status_image)!!.setImageResource(R.drawable.ic_status_complete_48dp)
        }
    }

    companion object {
        /**
         * Stores the id and name under the keys that the argument delegates read back.
         */
        fun newInstance(downloadId: Long, torrentName: String): DownloadInformationFragment {
            return DownloadInformationFragment().also {
                it.withArguments {
                    putLong("downloadId", downloadId)
                    putString("torrentName", torrentName)
                }
            }
        }
    }
}
