/*
 * Room entity for one downloaded file, keyed by its local path, with its torrent key and selected,
 * deleted and viewed flags.
 */
package com.torlatra.torrent.data.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class DownloadFileDatabaseEntity(
	@PrimaryKey
	val localPath: String = "",
	val torrentKey: String = "",
	val isSelected: Boolean = false,
	val isDeleted: Boolean = false,
	val isViewed: Boolean = false
)
