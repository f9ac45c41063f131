package com.torlatra.torrent.data.room.entity

/**
 * Every field has a default, so Kotlin also generates a no-argument constructor for this class.
 */
data class DownloadFileDatabaseEntity(
	val localPath: String = "",
	val torrentKey: String = "",
	val isSelected: Boolean = false,
	val isDeleted: Boolean = false,
	val isViewed: Boolean = false
)
