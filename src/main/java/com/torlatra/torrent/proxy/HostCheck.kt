package com.torlatra.torrent.proxy

/**
 * Matches one label of a host name: letters, digits and inner hyphens, 1 to 63 characters.
 */
private val HOST_LABEL = Regex("[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?")

/**
 * True for a host a proxy can be reached at: a host name ("proxy.example.org", "localhost"), a
 * dotted IPv4 address with each part in 0..255, or an IPv6 address, bare or in brackets. Nothing
 * is resolved over the network.
 */
fun isValidHost(host: String): Boolean {
    if (host.isEmpty() || host.length > 253) return false
    if (':' in host) return isIpv6Address(host.removePrefix("[").removeSuffix("]"))

    val labels = host.removeSuffix(".").split('.')
    // All-numeric names are addresses, so they must be a full IPv4 address.
    if (labels.all { label -> label.isNotEmpty() && label.all(Char::isDigit) }) {
        return labels.size == 4 && labels.all { it.length <= 3 && it.toInt() <= 255 }
    }
    return labels.all(HOST_LABEL::matches)
}

private fun isIpv6Address(address: String): Boolean {
    val halves = address.split("::")
    if (halves.size > 2) return false
    val groups = halves.flatMap { half -> if (half.isEmpty()) emptyList() else half.split(':') }
    // Without "::" all eight groups must be written; with it at least one is left out.
    if (halves.size == 1 && groups.size != 8 || groups.size > 7 && halves.size == 2) return false
    return groups.all { group ->
        group.length in 1..4 && group.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }
    }
}
