/*
 * Stack peeks that return null instead of throwing. Offset 0 is the top, so on a 3-element stack
 * offset 2 reads index 0 and offset 3 gives null.
 */
package com.torlatra.core.common.extension

import java.util.Stack

fun <T> Stack<T>.peekNullable(): T? = peekNullableWithOffset(0)
fun <T> Stack<T>.peekNullableWithOffset(offset: Int): T? {
    val index = size - offset - 1
    return if (index >= 0) elementAt(index) else null
}
