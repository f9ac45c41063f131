package com.torlatra.torrent.download.model

import com.torlatra.torrent.data.room.entity.DownloadFileDatabaseEntity
import com.torlatra.torrent.format.ByteSize

/**
 * Equality and hash use every constructor field, including the mutable isSelected, so changing
 * isSelected changes both. Don't change it while the instance is a key in a hash-based set or map.
 */
class DownloadFile(
    /**
     * Full path to file in torrent. This String includes root torrent directory path. Ex. "Torrent folder/File.text"
     */
    val path: String = "",
    /**
     * Full local path to file in torrent.
     */
    val localPath: String = "",
    /**
     * Local path to file in torrent without root torrent directory path.
     */
    val localPathWithoutTorrentName: String = "",
    /**
     * Downloaded size in bytes
     */
    val downloadedBytes: Long = 0,
    /**
     * Total size in bytes.
     */
    val totalBytes: Long = 0,
    /**
     * Flags of file downloading progress for each piece.
     */
    val piecesForFile: List<Boolean> = emptyList(),
    /**
     * Flag that shows the file is selected to be downloaded.
     */
    var isSelected: Boolean = true,
    /**
     * Flag that shows the file has been removed by the user.
     */
    val isDeleted: Boolean = false,
    /**
     * Flag that shows the file was viewed by user.
     */
    val isViewed: Boolean = false
) {

    /**
     * Flag to check file size is unknown or not.
     */
    val isSizeUnknown: Boolean by lazy { totalBytes == -1L }

    /**
     * Flag to check downloading file is completed or not.
     */
    val isComplete: Boolean by lazy { totalBytes == downloadedBytes }

    /**
     * Formatted size. Ex. 529 Mb, or downloaded/total in case of incomplete file.
     */
    val displayPath: String by lazy {
        // Downloaded bytes are scaled with the total's unit index, so both figures in the pair
        // share one unit.
        ByteSize.of(totalBytes, 3).let { byteSize ->
            val totalBytesString = byteSize.format()
            // isComplete is exact equality, so a zero-byte file counts as complete and shows only
            // its total.
            if (!isComplete) {
                "${ByteSize.ofUnit(downloadedBytes, byteSize.unitIndex).formatNumber()}/${totalBytesString}"
            } else {
                totalBytesString
            }
        }
    }

    /**
     * The number of percentage on progress bar.
     */
    val progressPercent: Int by lazy { (downloadedBytes * 1.0 / totalBytes * 1.0 * 100).toInt() }

    /**
     * Formatted total size. Ex. 519 Mb
     */
    val fileName: String by lazy { ByteSize.of(totalBytes, 3).format() }

    /**
     * Only localPath, the torrent URI and the three user flags are persisted. Path, byte counts
     * and piece flags are not stored.
     */
    fun toDatabaseEntity(createdTorrentUri: String): DownloadFileDatabaseEntity {
        return DownloadFileDatabaseEntity(
            localPath = localPath,
            torrentKey = createdTorrentUri,
            isSelected = isSelected,
            isDeleted = isDeleted,
            isViewed = isViewed
        )
    }

    /**
     * Every constructor field takes part. The lazy values are left out because they are derived
     * from these fields.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other is DownloadFile -> {
            path == other.path &&
                    localPath == other.localPath &&
                    localPathWithoutTorrentName == other.localPathWithoutTorrentName &&
                    downloadedBytes == other.downloadedBytes &&
                    totalBytes == other.totalBytes &&
                    piecesForFile == other.piecesForFile &&
                    isSelected == other.isSelected &&
                    isDeleted == other.isDeleted &&
                    isViewed == other.isViewed
        }
        else -> false
    }

    /**
     * Mixes the same fields as equals, so equal files always hash alike. Booleans contribute 1 or
     * 0.
     */
    override fun hashCode(): Int {
        var result = path.hashCode()
        result = 31 * result + localPath.hashCode()
        result = 31 * result + localPathWithoutTorrentName.hashCode()
        result = 31 * result + downloadedBytes.hashCode()
        result = 31 * result + totalBytes.hashCode()
        result = 31 * result + piecesForFile.hashCode()
        result = 31 * result + (if (isSelected) 1 else 0)
        result = 31 * result + (if (isDeleted) 1 else 0)
        result = 31 * result + (if (isViewed) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "DownloadFile(path=$path, localPath=$localPath, localPathWithoutTorrentName=$localPathWithoutTorrentName, downloadedBytes=$downloadedBytes, totalBytes=$totalBytes, piecesForFile=$piecesForFile, isSelected=$isSelected, isDeleted=$isDeleted, isViewed=$isViewed)"
    }
}
