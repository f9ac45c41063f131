/*
 * Chooses a drawable for a storage path by checking it against the SD card and USB paths held by
 * StorageMountTracker. A path matching neither list falls back to an internal-storage icon picked
 * by screen size. The choice is made once in the constructor and read afterwards through
 * getIconResId.
 */
package com.torlatra.torrent.filesystem.storage

import android.content.Context
import com.torlatra.core.common.extension.isLargeScreen
import com.torlatra.torrent.R
import com.torlatra.torrent.callbacks.StorageType

@Deprecated("Use StorageModel.toStorageModel()")
class StorageIconResolver(
    private val context: Context,
    private val path: String,
    setDefault: Boolean
) {
    private var iconRes = 0

    init {
        var storageType = StorageType.DEFAULT_FOLDER

        // Fetching either list starts the tracker's one-time volume scan, even when setDefault
        // means the lists are not consulted.
        val instance = StorageMountTracker.instance

        val sdCardPaths =
            instance.getSdCardPaths(context)
        val usbPaths = instance.getUsbPaths(context)

        if (setDefault) {
            iconRes = R.drawable.folder
            resolveString(R.string.default_folder_title)
        } else {
            // SD paths are tested before USB paths, so a path matching entries in both lists gets
            // the SD icon. Matching is by substring, as done in isInStorageList.
            if (isInStorageList(this.path, sdCardPaths)) {
                storageType = StorageType.SD_CARD
                iconRes = R.drawable.sd
                resolveString(R.string.sd_card)
            } else if (isInStorageList(this.path, usbPaths)) {
                storageType = StorageType.USB_STORAGE
                iconRes = R.drawable.usb_storage
                resolveString(R.string.usb_storage)
            } else {
                // Any path that matches neither list is treated as internal storage.
                storageType = StorageType.INTERNAL_STORAGE
                resolveString(R.string.internal_storage)

                // The device icon depends only on screen size. For example, a large screen gets
                // tablet_android and anything else gets cellphone_android.
                iconRes = if (context.isLargeScreen()) {
                    R.drawable.tablet_android
                } else {
                    R.drawable.cellphone_android
                }
            }
        }
    }

    private fun resolveString(resId: Int): String {
        return context.resources.getString(resId)
    }

    fun getIconResId(): Int {
        return this.iconRes
    }
}
