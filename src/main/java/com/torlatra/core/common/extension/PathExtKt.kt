package com.torlatra.core.common.extension

/**
 * True when this path is the given path or lies inside it: "/sdcard/Movies/a.mp4" contains
 * "/sdcard", while "/sdcard2/a.mp4" does not.
 */
fun String.containsPath(path: String): Boolean {
    val folder = path.removeSuffix("/")
    return this == folder || startsWith("$folder/")
}
