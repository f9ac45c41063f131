/*
 * Master-detail screen that lists storage locations in the master pane and browses the chosen one
 * in a file manager detail pane. Each storage row carries its position in storageItems, so a click
 * looks that entry up and hands it to the detail fragment. A file picked there becomes a filter on
 * the shared search state, scoped to the download directory.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui.screens

import com.torlatra.torrent.R
import com.torlatra.torrent.filemanager.SearchStateHolder
import com.torlatra.torrent.prefs.getDownloadDirectory
import com.torlatra.torrent.prefs.getDownloadFolder
import com.torlatra.torrent.filesystem.storage.StorageItemFactory
import com.torlatra.torrent.filesystem.storage.StorageItemOld
import com.torlatra.torrent.presentation.ui.leanback.ui.details.FileManagerDetailsFragment
import com.torlatra.torrent.presentation.ui.leanback.ui.master.item.MenuAdapter
import com.torlatra.torrent.presentation.ui.leanback.ui.master.item.storage.LeanbackMasterStorageItem
import com.torlatra.torrent.presentation.ui.leanback.ui.masterdetail.MasterDetailFragment
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.File

class StorageFragment : MasterDetailFragment<LeanbackMasterStorageItem>(), KoinComponent {

    private val fileManagerFragment by lazy { FileManagerDetailsFragment(true, ::onFileSelected) }
    private val torrents: SearchStateHolder by inject()

    /**
     * Built once per fragment: detected storages first, then the default entries for the download
     * folder; storages that appear later are not added.
     */
    private val storageItems by lazy {
        ArrayList<StorageItemOld>()
            .apply {
                addAll(StorageItemFactory.getStorageItems(appContext))
                addAll(StorageItemFactory.createDefaultItems(appContext, getDownloadFolder()))
            }
    }

    private val menu by lazy {
        MenuAdapter(storageItems.mapItems().toTypedArray(), ::onItemClick)
    }

    override fun onItemClick(item: LeanbackMasterStorageItem) {
        super.onItemClick(item)
        // item.index comes from mapIndexed over this same list, so it always points at the storage
        // that built the row.
        fileManagerFragment.setStorageInfo(storageItems[item.index])
    }

    override fun createMasterAdapter() = menu

    override fun getDetailsFragment() = fileManagerFragment

    private fun onFileSelected(file: File) {
        // The filter takes one path, the selected file, under the download directory.
        torrents.applyFilter(getDownloadDirectory(), listOf(file.path))
    }

    companion object {

        private fun List<StorageItemOld>.mapItems(): List<LeanbackMasterStorageItem> {
            return mapIndexed { index, item -> LeanbackMasterStorageItem(
                    index,
                    item.iconFor(),
                    item.textFor(),
                    true)
            }
        }

        /**
         * Types 1 and 3 count as USB, so type 3 gives ic_usb and usb_storage, while any other
         * type, such as 2, shows the tv icon and internal_storage text.
         */
        private fun StorageItemOld.iconFor() = if (isUsb()) R.drawable.ic_usb else R.drawable.tv
        private fun StorageItemOld.textFor() = if (isUsb()) R.string.usb_storage else R.string.internal_storage
        private fun StorageItemOld.isUsb() = type == 1 || type == 3
    }
}
