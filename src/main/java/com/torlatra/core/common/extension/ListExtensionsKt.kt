/*
 * Small list helpers for trimming, copying, sorting by a selected key and converting to an
 * ArraySet.
 */
package com.torlatra.core.common.extension

import androidx.collection.ArraySet

//region MutableList
fun <T> MutableList<T>.takeLastInPlace(count: Int): MutableList<T> {
    // For [1,2,3,4,5] and count 2, tail is [4,5]; the list is emptied and refilled, ending as
    // [4,5].
    val tail = takeLast(count)
    removeAll(this)
    addAll(tail)
    return this
}
//endregion

//region List
fun <T> List<T>.copyWithoutFirst(): List<T> {
    val result: MutableList<T> = mutableListOf()
    result.addAll(this)
    // Removes the first element equal to this[0], which is index 0. An empty list throws here.
    result.remove(this[0])
    return result
}

fun <T> MutableList<T>.sortWithCompare(selector: (T)-> Comparable<*>?) {
    // compareValues orders null keys before non-null ones.
    sortWith(kotlin.Comparator { a, b -> compareValues(selector(a), selector(b)) })
}

fun <T> MutableList<T>.sortWithCompareDescending(selector: (T)-> Comparable<*>?) {
    sortWith(kotlin.Comparator { a, b -> compareValues(selector(b), selector(a)) })
}

fun <K : Any?> List<K>.toArraySet(): ArraySet<K> {
    val result = ArraySet<K>()

    forEach {
        result.add(it)
    }

    return result
}
//endregion
