/*
 * Deletes, counts and names files on disk. The path-based helpers wrap a String in a File and
 * forward to the File-based ones.
 */
package com.torlatra.core.common.extension

import java.io.File

//region File
fun deleteRecursively(file: File) {
    // Children go first because a directory can only be deleted once it is empty. A null listing,
    // as on an I/O error, counts as empty.
    if (file.isDirectory) {
        for (child in file.listFiles() ?: emptyArray<File>()) {
            deleteRecursively(child)
        }
    }

    file.delete()
}

fun deleteRecursivelyAt(path: String) {
    deleteRecursively(File(path))
}

fun File.getFileExtension(): String {
    val name = name
    val extensionIndex = name.lastIndexOf('.')
    return if (extensionIndex == -1) "" else name.substring(extensionIndex + 1)
}

fun String.getPathExtension(): String {
    val extensionIndex = lastIndexOf('.')
    // Unlike getFileExtension, this keeps the dot: "photo.png" gives ".png" here but "png" there.
    return if (extensionIndex == -1) "" else substring(extensionIndex)
}

fun File.getFileNameWithoutExtension(): String {
    val name = name
    val extensionIndex = name.lastIndexOf('.')
    return if (extensionIndex == -1) name else name.substring(0, extensionIndex)
}

fun File.countFiles(ext: String?): Int {
    var result = 0
    val files = listFiles()
    if (files != null) {
        for (f in files) {
            if (ext != null && !ext.isEmpty()) {
                // The extension is compared without its dot, so pass "png", not ".png". A null or
                // empty ext counts every entry, directories included.
                if (f.getFileExtension() == ext) {
                    result++
                }
            } else {
                result++
            }
        }
    }
    return result
}

fun fileExists(pathFile: String?): Boolean {
    if (pathFile == null || pathFile.isEmpty())
        return false
    return File(pathFile).exists()
}

fun deleteFile(file: File): Boolean {
    if (file.exists() && file.isFile) {
        file.delete()
    }
    // Directories are never deleted here, so an existing directory yields false.
    return !file.exists()
}

fun deletePathFile(pathFile: String): Boolean {
    return deleteFile(File(pathFile))
}
//endregion
