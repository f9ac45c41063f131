/*
 * Serializable record of one storage entry. Two entries are equal when path, name, integer type
 * code and the private formatted size all match.
 */
package com.torlatra.torrent.filesystem.storage

import java.io.Serializable

@Deprecated("Use StorageModel")
class StorageItemOld @JvmOverloads constructor(
    path: String?,
    val name: String,
    val type: Int,
    private val size: String? = null
) : Serializable {
    /**
     * Readable from outside but written only by init, so it keeps the constructor's value.
     */
    var path: String? = null
        private set


    init {
        this.path = path
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StorageItemOld) return false

        return path == other.path &&
                name == other.name &&
                type == other.type &&
                size == other.size
    }

    /**
     * Uses the same four fields as equals, so equal items hash alike. A null path or size
     * contributes 0.
     */
    override fun hashCode(): Int {
        var result = path?.hashCode() ?: 0
        result = 31 * result + name.hashCode()
        result = 31 * result + type
        result = 31 * result + (size?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "StorageItemOld(path=$path, name=$name, type=$type, size=$size)"
    }
}
