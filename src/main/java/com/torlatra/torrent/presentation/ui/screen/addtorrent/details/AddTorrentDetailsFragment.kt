/*
 * Shows the details tab of the add-torrent screen: destination folder, storage name with free
 * space and a progress ring, selected and total size, selected file count, creation date and the
 * torrent comment. `renderState` pushes each field of the view state into the views through
 * private helpers, which write text with `setTextViewIfChanged`. Tapping the folder row asks the
 * hosting activity's navigator to open the file manager at the current destination. Toggling the
 * two checkboxes dispatches effects carrying the new checked value. The view model comes from
 * Koin, and the hosting activity must implement `TorrentEventListener`, or the lazy cast throws on
 * first use.
 */
package com.torlatra.torrent.presentation.ui.screen.addtorrent.details

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.google.android.material.snackbar.Snackbar
import com.jackandphantom.circularprogressbar.CircleProgressbar
import com.torlatra.core.common.extension.argumentString
import com.torlatra.core.common.extension.copyToClipboard
import com.torlatra.core.common.extension.isWebUrl
import com.torlatra.core.common.extension.onCheck
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.extension.reverse
import com.torlatra.core.common.extension.setVisible
import com.torlatra.core.common.extension.showToastMessage
import com.torlatra.core.common.extension.toUri
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.callbacks.FileSystemModel
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.presentation.ui.base.mvi.EmptyState
import com.torlatra.torrent.di.addtorrent.TorrentEventListener
import com.torlatra.torrent.presentation.ui.screen.addtorrent.details.model.AddTorrentDetailsEffect
import com.torlatra.torrent.presentation.ui.screen.addtorrent.details.model.AddTorrentDetailsViewState
import com.torlatra.torrent.filemanager2.FileManagerMode
import com.torlatra.torrent.dialog.toStorageModel
import com.torlatra.torrent.format.SizeFormatter
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Effects, view state and `EmptyState` type the MVI base fragment, which inflates the layout given
 * as `layoutRes`.
 */
class AddTorrentDetailsFragment : BaseFragment<AddTorrentDetailsEffect, AddTorrentDetailsViewState, EmptyState>(
    layoutRes = R.layout.fragment_add_torrent_details_tab
) {
    /**
     * Read from the fragment arguments under the key that `newInstance` writes; null if the
     * argument is absent.
     */
    private val torrentUri: String? by argumentString("torrentUri")

    // The hosting activity is expected to implement the navigator
    private val navigator: TorrentEventListener by lazy { appCompatActivity as TorrentEventListener }

    /**
     * Hides the comment block for an empty comment. A web URL gets underlined, openable and
     * copyable text; any other comment is shown as plain gray text with the button hidden.
     */
    private fun showComment(comment: String) {
        // The early return skips the final line that shows the container, so an empty comment
        // keeps the block hidden.
        if (comment.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.comment_container)!!.visibility = View.GONE
            return
        }
        if (comment.isWebUrl()) {
            // The listener is replaced on each render, so it always opens the comment from the
            // latest state.
            requireView().findViewById<ImageView>(R.id.comment_button)!!.setOnClickListener {
                val viewIntent = Intent("android.intent.action.VIEW", toUri(comment))
                // With no activity able to handle the VIEW intent, a toast is shown instead of
                // letting the exception end the app.
                try {
                    startActivity(viewIntent)
                } catch (e: ActivityNotFoundException) {
                    showToastMessage("Browser not found", 0)
                }
            }
            // A long press copies the link; the copy is skipped when the fragment has no context,
            // but the snackbar still appears.
            requireView().findViewById<TextView>(R.id.comment_view)!!.setOnLongClickListener {
                context?.let {
                    copyToClipboard(it, comment)
                }
                Snackbar.make(
                    requireView().findViewById<LinearLayout>(R.id.comment_container)!!,
                    R.string.link_copied_to_clipboard,
                    Snackbar.LENGTH_SHORT
                ).show()
                // Returning true marks the long press as handled.
                return@setOnLongClickListener true
            }
            val spanString = SpannableString(comment)
            // The underline spans the whole text, from 0 to its length.
            spanString.setSpan(UnderlineSpan(), 0, spanString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.comment_view)!!.setTextViewIfChanged(spanString)
            requireView().findViewById<ImageView>(R.id.comment_button)!!.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.comment_view)!!.apply {
                setTextColor(ContextCompat.getColor(appCompatActivity, R.color.gray))
                setTextViewIfChanged(comment)
            }
            requireView().findViewById<ImageView>(R.id.comment_button)!!.visibility = View.GONE
        }
        // Shows the container again, since an earlier empty comment may have set it to GONE.
        view?.findViewById<LinearLayout>(R.id.comment_container)?.setVisible(true)
    }

    /**
     * Fills in the text of the `files_selected` string with both counts. Zero selected turns the
     * text red; otherwise it takes the color list of `creation_date`, which also clears an earlier
     * red.
     */
    private fun showFilesSelected(selected: Int, all: Int) {
        requireView().findViewById<TextView>(R.id.content_value)!!.apply {
            setTextViewIfChanged(getString(R.string.files_selected, selected, all))
            if (selected == 0) setTextColor(Color.RED) else setTextColor(
                requireView().findViewById<TextView>(
                    R.id.creation_date
                )!!.textColors
            )
        }
    }

    private fun showStorage(
        fileSystemModel: FileSystemModel,
        isErrorSize: Boolean,
        isUnsupportedSize: Boolean
    ) {
        // Throws if the fragment is not attached to a context.
        val context = context!!
        val storageModel = fileSystemModel.toStorageModel(context)
        val freeSpace = SizeFormatter.formatSize(storageModel.freeSpace, 3)
        view?.findViewById<TextView>(R.id.storage_name)?.apply {
            setTextViewIfChanged(storageModel.name)
        }
        view?.findViewById<ImageView>(R.id.storage_icon)?.apply {
            setImageResource(storageModel.iconRes)
        }

        // For an unsupported size, the HTML adds a line break and a red message; the free space
        // then follows in parentheses, with no size span.
        val unsupportedSize = if (isUnsupportedSize) {
            "<br><font color=\"red\">%s</font>".format(
                getString(R.string.not_supported_file_size)
            )
        } else ""

        // The description turns red on a size error; otherwise it copies the normal text colors
        // from `creation_date`.
        if (isErrorSize) requireView().findViewById<TextView>(R.id.description)!!
            .setTextColor(Color.RED) else requireView().findViewById<TextView>(R.id.description)!!.setTextColor(
            requireView().findViewById<TextView>(R.id.creation_date)!!.textColors
        )

        requireView().findViewById<TextView>(R.id.free_space)!!.apply {
            setTextViewIfChanged(
                if (!unsupportedSize.isEmpty()) HtmlCompat.fromHtml(
                    String.format(
                        "%s (%s)",
                        unsupportedSize,
                        freeSpace
                    ),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                ) else {
                    // Shrink the unit part that follows the first space
                    val fss = SpannableString(freeSpace)
                    // Shrinks everything after the first space to 10dp. For a value like "12.5
                    // GB", the space is at index 4, so the span covers 5..7, the "GB". With no
                    // space, `indexOf` gives -1 and the span starts at 0, shrinking the whole
                    // text.
                    fss.setSpan(
                        AbsoluteSizeSpan(10, true),
                        fss.indexOf(" ") + 1,
                        freeSpace.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    fss
                }
            )
        }
        // The ring shows free space as progress against full space as maximum, both converted to
        // floats.
        requireView().findViewById<CircleProgressbar>(R.id.free_space_progress)!!.apply {
            setProgressWithAnimation(storageModel.freeSpace.toFloat())
            setMaxProgress(storageModel.fullSpace.toFloat())
        }
    }

    /**
     * Writes the selected size and the total size with the same first-space rule as the free
     * space: the part after the space is drawn at 12dp and 8dp.
     */
    private fun showDescription(description: String, details: String) {
        requireView().findViewById<TextView>(R.id.description)!!.apply {
            val ss = SpannableString(description)
            ss.setSpan(
                AbsoluteSizeSpan(12, true),
                ss.indexOf(" ") + 1,
                description.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setTextViewIfChanged(ss)
        }
        view?.findViewById<TextView>(R.id.total_size)?.apply {
            val ss = SpannableString(details)
            ss.setSpan(
                AbsoluteSizeSpan(8, true),
                ss.indexOf(" ") + 1,
                details.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setTextViewIfChanged(ss)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // The log tag is the class's simple name.
        Log.d(AddTorrentDetailsFragment::class.java.simpleName, "onPause")
    }

    /**
     * Wires the click and check listeners once the view exists; the displayed values arrive later
     * through `renderState`.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<LinearLayout>(R.id.select_folder_layout)!!.onClick {
            val destinationPath =
                getState()?.destinationFolder.orEmpty()
            navigator.navigateToFileManager(
                FileManagerMode.SELECT_DESTINATION,
                destinationPath
            )
        }

        // Tapping the surrounding row flips the checkbox, so the whole row acts as the toggle.
        view.findViewById<LinearLayout>(R.id.sequential_wrap)!!.onClick {
            view.findViewById<CheckBox>(R.id.add_torrent_sequentialCheckBox)!!
                .reverse()
        }
        view.findViewById<LinearLayout>(R.id.queue_wrap)!!
            .onClick { view.findViewById<CheckBox>(R.id.add_torrent_queueCheckBox)!!.reverse() }
        // Each change sends `ShowSizeError` with the new checked value.
        view.findViewById<CheckBox>(R.id.add_torrent_sequentialCheckBox)!!.onCheck {
            dispatchIntent(
                AddTorrentDetailsEffect.ShowSizeError(
                    it
                )
            )
        }
        // Each change sends `ShowUnsupportedSize` with the new checked value.
        view.findViewById<CheckBox>(R.id.add_torrent_queueCheckBox)!!.onCheck {
            dispatchIntent(
                AddTorrentDetailsEffect.ShowUnsupportedSize(
                    it
                )
            )
        }
    }

    /**
     * The view model is resolved through Koin.
     */
    override fun createViewModel(): DetailsViewModel = getViewModel()

    /**
     * Public entry point that renders the given state directly.
     */
    fun render(viewState: AddTorrentDetailsViewState) {
        renderState(viewState)
    }

    /**
     * Storage is only updated when `fileSystemModel` is non-null, so a null model leaves the
     * previous storage display in place. The description color is set in `showStorage`, and its
     * text in `showDescription`.
     */
    override fun renderState(viewState: AddTorrentDetailsViewState) {
        view?.findViewById<TextView>(R.id.destination_folder)?.apply {
            setTextViewIfChanged(viewState.destinationFolder)
        }
        viewState.fileSystemModel?.let { showStorage(it, viewState.isErrorSize, viewState.isUnsupportedFileSize) }
        showDescription(viewState.selectedSize, viewState.totalSize)
        showFilesSelected(viewState.selectedFilesCount, viewState.allFilesCount)
        requireView().findViewById<TextView>(R.id.creation_date)!!.setTextViewIfChanged(viewState.createdDate)
        showComment(viewState.comment)
    }

    companion object Factory {
        // The torrent path is passed to the fragment under the "torrentUri" argument key
        fun newInstance(torrentPath: String) = AddTorrentDetailsFragment().withArguments {
            // The key must match the one that `argumentString` reads for `torrentUri`.
            putString("torrentUri", torrentPath)
        }
    }
}
