/*
 * Turns a storage type into the label and drawable shown for it, and turns FileSystemModel entries
 * into StorageModel rows. Each row carries space figures, formatted free space, a used-space
 * percentage, titles, an icon and a typeface. Both functions switch on the same StorageType cases,
 * so a new type needs a branch in each. The compiler rejects a missing branch because the when at
 * the top is an expression and the vals set in the second when must be definitely assigned.
 */
package com.torlatra.torrent.dialog

import android.content.Context
import android.graphics.Typeface
import android.text.format.Formatter
import androidx.fragment.app.Fragment
import com.torlatra.core.common.extension.isLargeScreen
import com.torlatra.core.common.util.StorageStats
import com.torlatra.core.common.util.getRobotoCondensedBold
import com.torlatra.core.common.util.getRobotoCondensedRegular
import com.torlatra.torrent.R
import com.torlatra.torrent.callbacks.FileSystemModel
import com.torlatra.torrent.callbacks.StorageType

/**
 * Returns the label first and a drawable resource id second. Internal storage and the internal
 * download folder pick a phone or tablet icon by screen size.
 */
fun Context.getCurrentStorageLocation(type: StorageType): Pair<String, Int> {
    return when (type) {
        StorageType.INTERNAL_STORAGE -> Pair(
            getString(R.string.internal_storage),
            if (!isLargeScreen()) R.drawable.cellphone_android else R.drawable.tablet_android
        )
        StorageType.SD_CARD -> Pair(
            getString(R.string.sd_card),
            R.drawable.sd
        )
        StorageType.USB_STORAGE -> Pair(
            getString(R.string.usb_storage),
            R.drawable.usb_storage
        )
        StorageType.INTERNAL_DOWNLOAD_FOLDER -> Pair(
            getString(R.string.internal_download_folder),
            if (!isLargeScreen()) R.drawable.cellphone_android else R.drawable.tablet_android
        )
        StorageType.DEFAULT_FOLDER -> Pair(
            getString(R.string.default_folder_title),
            R.drawable.folder
        )
    }
}

/**
 * context!! throws NullPointerException when the fragment is not attached, so call this only while
 * it is attached.
 */
fun Fragment.getCurrentStorageLocation(type: StorageType): Pair<String, Int> {
    return context!!.getCurrentStorageLocation(type)
}

fun FileSystemModel.toStorageModel(context: Context): StorageModel {
    // Free and total space are read for the path before the type switch, so every type, including
    // the default folder, gets measured numbers.
    val freeSpace = StorageStats.stats.freeSpace(path)
    val fullSpace = StorageStats.stats.totalSpace(path)
    var freeSpaceStr = Formatter.formatFileSize(context, freeSpace)
    // Percent used, as a float: 25 GB free of 100 GB gives 100 - 0.25 * 100 = 75. A total of zero
    // yields NaN or infinity from the float division, not an exception.
    val progress = 100 - (freeSpace.toFloat() / fullSpace.toFloat()) * 100
    val title: String
    val shortTitle: String
    val icon: Int
    val typeFace: Typeface

    when (type) {
        StorageType.INTERNAL_STORAGE -> {
            icon = if (!context.isLargeScreen()) R.drawable.cellphone_android else R.drawable.tablet_android
            title = context.getString(R.string.internal_memory)
            shortTitle = context.getString(R.string.internal_storage)
            typeFace = context.getRobotoCondensedBold()
        }
        StorageType.SD_CARD -> {
            title = context.getString(R.string.sd_card)
            shortTitle = ""
            icon = R.drawable.sd
            typeFace = context.getRobotoCondensedBold()
        }
        StorageType.USB_STORAGE -> {
            title = context.getString(R.string.usb_storage)
            shortTitle = ""
            icon = R.drawable.usb_storage
            typeFace = context.getRobotoCondensedBold()
        }
        StorageType.INTERNAL_DOWNLOAD_FOLDER -> {
            title = context.getString(R.string.internal_download_folder)
            shortTitle = context.getString(R.string.internal_download_folder)
            icon = if (!context.isLargeScreen()) R.drawable.cellphone_android else R.drawable.tablet_android
            typeFace = context.getRobotoCondensedBold()
        }
        // Shows no free-space text and uses the regular typeface, while freeSpace and fullSpace
        // still hold the measured values.
        StorageType.DEFAULT_FOLDER -> {
            title = context.getString(R.string.default_folder_title)
            shortTitle = ""
            freeSpaceStr = ""
            icon = R.drawable.folder
            typeFace = context.getRobotoCondensedRegular()
        }
    }
    return StorageModel(
        path,
        title,
        shortTitle,
        icon,
        typeFace,
        type,
        freeSpace,
        fullSpace,
        freeSpaceStr,
        progress
    )
}

/**
 * Maps one to one in list order, and each element queries storage stats itself.
 */
fun List<FileSystemModel>.toStorageModels(context: Context): List<StorageModel> {
    return map { it.toStorageModel(context) }
}
