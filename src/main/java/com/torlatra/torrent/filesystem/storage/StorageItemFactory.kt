/*
 * Builds StorageItemOld entries for a storage list: one per SD card path and one per USB path,
 * plus a separate internal-memory and default-folder pair. Paths come from StorageMountTracker and
 * total sizes from StorageStats, formatted for display. An integer type code marks each kind: 0
 * internal memory, 1 SD card, 2 default folder, 3 USB.
 */
package com.torlatra.torrent.filesystem.storage

import android.content.Context
import android.os.Environment
import android.text.format.Formatter
import com.torlatra.core.common.util.StorageStats
import com.torlatra.torrent.R

@Deprecated("Use FileSystemDataSource")
object StorageItemFactory {
    /**
     * SD card items always come before USB items, each group in the order of its input list. When
     * includeSize is false, every size is null.
     */
    private fun buildStorageItems(
        context: Context,
        sdCardPaths: List<String>,
        usbDrivePaths: List<String>,
        includeSize: Boolean
    ): List<StorageItemOld> {
        val items: MutableList<StorageItemOld> = ArrayList()

        for (sdCardPath in sdCardPaths) {
            val name = context.getString(R.string.sd_card)
            val size =
                if (includeSize) Formatter.formatFileSize(context, StorageStats.stats.totalSpace(sdCardPath)) else null
            // Type code 1 marks an SD card item.
            items.add(StorageItemOld(sdCardPath, name, 1, size))
        }

        for (usbDrivePath in usbDrivePaths) {
            val name = context.getString(R.string.usb_storage)
            val size =
                if (includeSize) Formatter.formatFileSize(context, StorageStats.stats.totalSpace(usbDrivePath)) else null
            // Type code 3 marks a USB item.
            items.add(StorageItemOld(usbDrivePath, name, 3, size))
        }

        return items
    }
    
    fun createStorageItems(context: Context, sdCardPaths: List<String>, usbDrivePaths: List<String>): List<StorageItemOld> {
        return buildStorageItems(context, sdCardPaths, usbDrivePaths, true)
    }

    /**
     * Both items are added only when the external storage directory is non-null, so the result is
     * either empty or exactly two items. The default-folder item never carries a size.
     */
    fun createDefaultItems(context: Context, defaultFolder: String): List<StorageItemOld> {
        val items: MutableList<StorageItemOld> = ArrayList()

        // Internal Memory item
        val internalFile = Environment.getExternalStorageDirectory()
        if (internalFile != null) {
            val internalPath = internalFile.path
            val internalSize = Formatter.formatFileSize(context, StorageStats.stats.totalSpace(internalPath))
            val internalName = context.getString(R.string.internal_memory)
            items.add(StorageItemOld(internalPath, internalName, 0, internalSize))

            // Default Folder item
            val defaultName = context.getString(R.string.default_folder_title)
            items.add(StorageItemOld(defaultFolder, defaultName, 2, null))
        }

        return items
    }

    /**
     * Returns only SD and USB items, with sizes. The internal and default-folder items come from
     * createDefaultItems instead.
     */
    fun getStorageItems(context: Context): List<StorageItemOld> {
        val tracker = StorageMountTracker.instance
        val sdCardPaths = tracker.getSdCardPaths(context)
        val usbDrivePaths = tracker.getUsbPaths(context)
        
        return createStorageItems(context, sdCardPaths, usbDrivePaths)
    }
}
