/*
 * Plain inlined loop that calls body once per element, in iteration order.
 */
package com.torlatra.core.common.extension

inline fun <T> Iterable<T>.concurrentSafeForEach(body: (T) -> Unit): Unit {
    for (element in this) body(element)
}
