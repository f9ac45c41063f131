/*
 * Holds one peer's address, transfer speeds, client string, source and an integer bit field, and
 * exposes each tested bit of that field as a lazily computed flag; equality, hashing and text
 * output all use the same six constructor values.
 */
package com.torlatra.torrent.download.model

class Peer internal constructor(
    val ip: String,
    val downSpeed: Int,
    val upSpeed: Int,
    val client: String,
    val source: Int,
    val flag: Int
) {
    /**
     * Each single-bit flag masks one bit and checks for a nonzero result; for example, flag 1025
     * sets both hasFlag1024 and hasFlag1.
     */
    val hasFlag1024: Boolean by lazy { flag and 1024 > 0 }
    val hasFlag1: Boolean by lazy { flag and 1 > 0 }
    val hasFlag2: Boolean by lazy { flag and 2 > 0 }
    val hasFlag4: Boolean by lazy { flag and 4 > 0 }
    val hasFlag8: Boolean by lazy { flag and 8 > 0 }
    /**
     * Pair flags are true only when bit 1024 and the named bit are both set, so flag 1025 makes
     * only hasFlags1024And1 true.
     */
    val hasFlags1024And1: Boolean by lazy { hasFlag1024 && hasFlag1 }
    val hasFlags1024And2: Boolean by lazy { hasFlag1024 && hasFlag2 }
    val hasFlags1024And4: Boolean by lazy { hasFlag1024 && hasFlag4 }
    val hasFlags1024And8: Boolean by lazy { hasFlag1024 && hasFlag8 }

    override fun toString(): String {
        return "Peer(ip=$ip, downSpeed=$downSpeed, upSpeed=$upSpeed, client=$client, source=$source, flag=$flag)"
    }

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other is Peer -> {
            ip == other.ip &&
                downSpeed == other.downSpeed &&
                upSpeed == other.upSpeed &&
                client == other.client &&
                source == other.source &&
                flag == other.flag
        }

        else -> false
    }

    /**
     * Mixes the same fields that equals compares, so equal peers always get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = ip.hashCode()
        result = 31 * result + downSpeed
        result = 31 * result + upSpeed
        result = 31 * result + client.hashCode()
        result = 31 * result + source
        result = 31 * result + flag
        return result
    }
}
