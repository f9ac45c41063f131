/*
 * Converts sets of Long values to and from their decimal string form.
 */
package com.torlatra.core.common.extension

fun Set<Long>.toStringSet(): Set<String> {
    val res = mutableSetOf<String>()

    forEach {
        res.add(it.toString())
    }

    return res
}

fun Set<String>.toLongSet(): Set<Long> {
    val res = mutableSetOf<Long>()

    forEach {
        // toLong throws NumberFormatException on any entry that is not a plain integer, such as
        // "12a".
        res.add(it.toLong())
    }

    return res
}
