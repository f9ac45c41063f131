/*
 * Shows one storage volume's name and free space in a header and browses its files in a list.
 * Clicking a directory opens it; clicking any other file is passed to itemClick only when the
 * fragment is selectable. onAttached looks up the views and installs the adapter. setStorageInfo
 * must come after that, because bindStorageInfo writes to those lateinit views and moves the
 * adapter to the volume's root.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui.details

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jackandphantom.circularprogressbar.CircleProgressbar
import com.torlatra.torrent.R
import com.torlatra.torrent.drawer.freePercent
import com.torlatra.torrent.drawer.freeSpannable
import com.torlatra.torrent.filesystem.storage.StorageItemOld
import com.torlatra.torrent.ui.permissions.ViewFragment
import java.io.File

class FileManagerDetailsFragment(
     private val selectable: Boolean,
     private val itemClick: (File) -> Unit,
): ViewFragment() {

     override val layoutRes: Int = R.layout.leanback_fragment_details_filemanager

     private lateinit var headerFreeSpaceProgress: CircleProgressbar
     private lateinit var headerFreeSpaceValue: TextView
     private lateinit var headerTitle: TextView
     private lateinit var list: RecyclerView
     private lateinit var fab: View

     /**
      * Built lazily on first use, and it calls back into deleteFile and onFileClick below.
      */
     private val adapter: FileListAdapter by lazy {
          FileListAdapter(
               selectable,
               this::deleteFile,
               this::onFileClick
          )
     }

     private fun deleteFile(file: File) {
          file.delete()
     }

     private fun bindStorageInfo(storage: StorageItemOld) {
          headerFreeSpaceProgress.isVisible = true
          // Progress is measured against the maximum of 100 set in onAttached, so a free percent
          // of 25 fills a quarter of the circle.
          headerFreeSpaceProgress.setProgress(storage.freePercent().toFloat())
          headerTitle.text = storage.name
          headerFreeSpaceValue.text = storage.freeSpannable()
          // The list starts at the volume's root path, replacing whatever folder was open before.
          adapter.navigateTo(File(storage.path))
     }


     private fun onFileClick(file: File) {
          // Directories open in both modes. A plain file is reported only when selectable, so in
          // the other mode a file click does nothing.
          if (file.isDirectory) {
               adapter.navigateTo(file)
          } else if (selectable) {
               itemClick(file)
          }
     }

     override fun onAttached() {
          headerFreeSpaceProgress = findView(R.id.leanback_details_filemanager_header_freespace_progress)
          headerFreeSpaceValue = findView(R.id.leanback_details_filemanager_header_freespace_value)
          headerTitle = findView(R.id.leanback_details_filemanager_header_title)
          list = findView(R.id.leanback_details_filemanager_list)
          fab = findView(R.id.leanback_details_filemanager_fab)

          // The floating button appears only in the non-selectable mode.
          fab.isVisible = !selectable

          headerFreeSpaceProgress.setMaxProgress(100f)
          list.layoutManager = LinearLayoutManager(list.context)
          list.adapter = adapter
     }

     fun setStorageInfo(storage: StorageItemOld?) {
          // A null storage leaves the header and the list unchanged.
          if (storage != null) {
               bindStorageInfo(storage)
          }
     }

}
