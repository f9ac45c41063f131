/*
 * Holds one storage entry for a recycler list, keyed by its path.
 */
package com.torlatra.torrent.dialog

import android.graphics.Typeface
import androidx.annotation.DrawableRes
import app.recycler.AdapterItem
import com.torlatra.torrent.callbacks.StorageType

data class StorageModel(
    val path: String,
    val name: String,
    val shortName: String,
    @DrawableRes val iconRes: Int,
    val typeface: Typeface,
    val type: StorageType,
    val freeSpace: Long, val fullSpace: Long,
    private val size: String, val progress: Float) : AdapterItem<String> {

    override val id = path
    /**
     * An empty size string makes the row show the path instead, so every row shows some text here.
     */
    val displaySize = if (size.isEmpty()) path else size
}
