/*
 * Measures and empties the app's internal and external cache directories. The external directory
 * is skipped when Android returns null for it.
 */
package cn.kf.newsclient.util

import android.content.Context
import java.io.File
import java.util.Locale

/**
 * 缓存：应用内部与外部的 cache 目录
 */
object CacheCleanManager {

    fun getTotalCacheSize(context: Context): String =
        formatSize(cacheDirs(context).sumOf { sizeOf(it) })

    fun clearAllCache(context: Context) {
        // Deletes what each directory contains but keeps the directories themselves.
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(context: Context) = listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun sizeOf(file: File): Long = file.walkTopDown().filter { it.isFile }.sumOf { it.length() }

    /**
     * Uses 1024-based units with two decimals. For example, 1023 gives "1023B" and 1536 gives
     * "1.50KB".
     */
    private fun formatSize(size: Long): String = when {
        size < 1024 -> "${size}B"
        size < 1024 * 1024 -> String.format(Locale.US, "%.2fKB", size / 1024.0)
        size < 1024 * 1024 * 1024 -> String.format(Locale.US, "%.2fMB", size / 1024.0 / 1024)
        else -> String.format(Locale.US, "%.2fGB", size / 1024.0 / 1024 / 1024)
    }
}
