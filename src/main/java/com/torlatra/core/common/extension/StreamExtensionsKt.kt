/*
 * Reads a stream fully into memory in bufferSize chunks.
 */
package com.torlatra.core.common.extension

import java.io.ByteArrayOutputStream
import java.io.InputStream

fun InputStream.readBytes(bufferSize: Int = 4096): ByteArray {
    val byteStream = ByteArrayOutputStream()
    val buffer = ByteArray(bufferSize)

    while (true) {
        val size = read(buffer)

        // Stops at end of stream (-1), and also when a read returns 0.
        if (size <= 0)
            break

        byteStream.write(buffer, 0, size)
    }

    return byteStream.toByteArray()
}
