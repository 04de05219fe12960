/*
 * Deletes file trees and formats byte counts.
 */
package com.dalnobex.event.utils

import java.io.File

object FileUtil {

    @JvmStatic
    fun deleteRecursive(file: File) {
        // listFiles gives null for a plain file, so recursion stops there. Children go first
        // because only an empty directory can be deleted.
        file.listFiles()?.forEach { deleteRecursive(it) }
        file.delete()
    }

    @JvmStatic
    fun humanReadableByteCount(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        val exp = (Math.log(bytes.toDouble()) / Math.log(1024.0)).toInt()
        // The exponent picks the unit. For example, 1536 bytes gives exp 1 and "1.5 KB".
        return String.format("%.1f %sB", bytes / Math.pow(1024.0, exp.toDouble()), "KMGTPE"[exp - 1])
    }
}
