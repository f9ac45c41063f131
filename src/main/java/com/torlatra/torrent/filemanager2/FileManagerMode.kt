/*
 * Names the four file manager modes and maps each one to and from a fixed string key. parse
 * compares its input with each mode's toString result, so editing a key changes what parse
 * accepts. The generated valueOf still expects the constant names, not these keys.
 */
package com.torlatra.torrent.filemanager2

import com.torlatra.core.common.extension.logException
import java.security.InvalidParameterException

enum class FileManagerMode {
    ADD_TORRENT, SELECT_DEFAULT, SELECT_DESTINATION, CREATE_TORRENT;

    override fun toString(): String {
        return when(this) {
            ADD_TORRENT -> "addTorrentFileManagerMode"
            SELECT_DEFAULT -> "selectDefaultFolderFileManagerMode"
            SELECT_DESTINATION -> "selectDestinationFolderFileManagerMode"
            CREATE_TORRENT -> "createTorrentFileManagerMode"
        }
    }

    companion object {
        fun parse(string: String): FileManagerMode {
            return when (string) {
                SELECT_DESTINATION.toString() -> SELECT_DESTINATION
                ADD_TORRENT.toString() -> ADD_TORRENT
                SELECT_DEFAULT.toString() -> SELECT_DEFAULT
                CREATE_TORRENT.toString() -> CREATE_TORRENT
                else -> {
                    val exception = InvalidParameterException("Invalid mode parameter")
                    exception.logException()
                    throw exception
                }
            }
        }
    }
}
