/*
 * Storage path helpers: an icon lookup that delegates to StorageIconResolver, and a substring
 * membership test.
 */
package com.torlatra.torrent.filesystem.storage

import android.content.Context

@Deprecated("Use StorageModel.toStorageModel()")
fun Context.getStorageIcon(path: String, setDefault: Boolean = false): Int {
    return StorageIconResolver(this, path, setDefault).getIconResId()
}

/**
 * True when any list entry occurs inside path. For example, "/storage/ABCD/Movies" matches
 * "/storage/ABCD". An empty list gives false.
 */
fun isInStorageList(path: String, storageList: List<String>): Boolean {
    return storageList.any { path.contains(it) }
}
