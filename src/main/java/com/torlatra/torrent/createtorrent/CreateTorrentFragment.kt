/*
 * Shows a chosen file or folder as the source for a new torrent and collects the settings needed
 * to create it. onViewCreated reads the path argument, stores the file count, total size and name
 * in fields, builds the piece-size spinner adapter, then dispatches Cancel. renderState copies
 * those fields and the path into the views. The create menu item reads piece length, web seeds,
 * trackers and comment from the views, dispatches Start with the path's File, then calls the
 * navigator's onCancel.
 */
package com.torlatra.torrent.createtorrent

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.torlatra.core.common.extension.argumentString
import com.torlatra.core.common.util.getDiffedText
import com.torlatra.core.common.util.setTextIfChanged
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.format.ByteSize
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.di.addtorrent.TorrentEventListener
import com.torlatra.torrent.create.state.CreateTorrentAction
import com.torlatra.torrent.create.state.CreateTorrentEvent
import com.torlatra.torrent.create.state.CreateTorrentViewState

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

import java.io.File

class CreateTorrentFragment: BaseFragment<CreateTorrentAction, CreateTorrentViewState, CreateTorrentEvent>(
    R.layout.fragment_create_torrent,
    R.menu.create_torrent
) {
    /**
     * Read from the fragment arguments under the same key that newInstance writes.
     */
    private val torrentUri: String by argumentString("torrentUri")

    /**
     * The host activity must implement TorrentEventListener; otherwise the first access throws
     * ClassCastException.
     */
    private val navigator: TorrentEventListener by lazy { appCompatActivity as TorrentEventListener }

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var files: File
    private lateinit var spinnerAdapter: ArrayAdapter<CharSequence>
    /**
     * These three fields are filled in onViewCreated and shown by renderState; they are kept
     * outside the view state.
     */
    private var filesCount: Int = 0
    private var filesSize: Long = 0
    private var fileName: String = ""

    // Sums the sizes of all files below the given folder and counts the regular files.
    private fun computeSize(file: File): Long {
        var size: Long = 0
        // A missing path returns 0 and leaves filesCount unchanged.
        if (file.exists()) {
            val listFiles = file.listFiles()
            // listFiles gives null for a non-directory or on an I/O error, and that case is
            // treated as empty.
            if (listFiles != null) {
                for (i in listFiles.indices) {
                    if (listFiles[i].isDirectory) {
                        size += computeSize(listFiles[i])
                    } else {
                        size += listFiles[i].length()
                        // Every entry that is not a directory counts. The count adds to the field
                        // rather than restarting, so callers reset it first. Example: a.txt of 10
                        // bytes and sub/b.txt of 5 bytes return 15 and add 2.
                        filesCount++
                    }
                }
            }
        }
        return size
    }

    override fun renderState(state: CreateTorrentViewState) {
        requireView().findViewById<TextView>(R.id.text_file_path)!!.setTextViewIfChanged(torrentUri)
        requireView().findViewById<EditText>(R.id.edit_file_name)!!.setTextIfChanged(fileName)

        requireView().findViewById<TextView>(R.id.text_file_count)!!.setTextViewIfChanged(getString(R.string.file_count, filesCount))

        requireView().findViewById<TextView>(R.id.text_file_size)!!.setTextViewIfChanged(ByteSize.of(filesSize, 3).format())

        // Relies on spinnerAdapter having been built in onViewCreated; otherwise the lateinit
        // access throws.
        requireView().findViewById<Spinner>(R.id.spinner_pieces_size)!!.adapter = spinnerAdapter
    }

    private fun createTorrent() {
        val pieceLengthValues = resources.getStringArray(R.array.pieces_size_values)
        val torrentPiecesSizeText = requireView().findViewById<Spinner>(R.id.spinner_pieces_size)!!.selectedItemPosition
        // The spinner position indexes pieces_size_values, so that array must line up with
        // pieces_size_text used by the adapter. A non-integer entry throws NumberFormatException.
        val torrentPiecesSizeValue = pieceLengthValues[torrentPiecesSizeText].toInt()

        val destinationFile = files

        val httpSeeds = requireView().findViewById<EditText>(R.id.edit_web_seeds)!!.getDiffedText()
        val trackers = requireView().findViewById<EditText>(R.id.edit_tracker_url)!!.getDiffedText()
        val comment = requireView().findViewById<EditText>(R.id.edit_comment)!!.getDiffedText()

        dispatchIntent(CreateTorrentAction.Start(destinationFile, torrentPiecesSizeValue, httpSeeds, trackers, comment))

        // Called straight after dispatching, without waiting for creation to emit a result.
        navigator.onCancel()
    }

    override fun Menu.onItemSelected(item: MenuItem) {
        if (item.itemId == R.id.create_torrent) {
            createTorrent()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbar)?.init(getString(R.string.create_torrent), displayHomeUp = true)

        // context!! throws if the fragment is not attached.
        spinnerAdapter = ArrayAdapter.createFromResource(context!!, R.array.pieces_size_text, android.R.layout.simple_spinner_item)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        files = File(torrentUri)

        // A missing path is not a directory either, so it takes the else branch: length() gives 0
        // and the count is 1.
        if (files.isDirectory) {
            filesCount = 0
            computeSize(files).also {
                filesSize = it
            }
            fileName = files.name
        } else {
            fileName = files.name
            filesCount = 1
            filesSize = files.length()
        }

        // Cancel is the action that starts the view model's saved-uri, name and size streams.
        dispatchIntent(CreateTorrentAction.Cancel)
    }

    override fun createViewModel(): CreateTorrentViewModel {
        return getViewModel<CreateTorrentViewModel>() {
            // The same path argument is handed to Koin to build the view model.
            parametersOf(torrentUri)
        }
    }

    companion object CreateTorrentFactory {
        fun newInstance(torrentPath: String): CreateTorrentFragment {
            return CreateTorrentFragment().apply {
                withArguments {
                    // The key must match the one read by the torrentUri delegate.
                    putString("torrentUri", torrentPath)
                }
            }
        }
    }
}
