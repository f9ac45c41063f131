package com.torlatra.torrent.callbacks

/**
 * The kind of location a storage path stands for in the file manager's storage list.
 */
enum class StorageType {
    INTERNAL_STORAGE, SD_CARD, USB_STORAGE, INTERNAL_DOWNLOAD_FOLDER, DEFAULT_FOLDER
}
