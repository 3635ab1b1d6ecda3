/*
 * Converts dp to px using the system density, rounding half up, and parses strings to Long, giving
 * 0 for null, blank or non-numeric input.
 */
package com.ralnenor.lib_base.ext

import android.content.res.Resources

/**
 * dp 转 px
 */
val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

val Int.getDp: Int
    get() = dp

/**
 * 字符串转 Long，不是数字时为 0
 */
fun String?.tryToLong(): Long = this?.trim()?.toLongOrNull() ?: 0L
