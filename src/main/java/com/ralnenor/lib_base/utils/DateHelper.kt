/*
 * Converts between epoch milliseconds and date strings with SimpleDateFormat in the default
 * locale, plus day comparison, zero padding and month-length helpers.
 */
package com.ralnenor.lib_base.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun formatTime(
    time: Long = System.currentTimeMillis(),
    pattern: String = "yyyy-MM-dd HH:mm:ss"
): String {
    val simpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
    return simpleDateFormat.format(Date(time))
}

fun lastDay(pattern: String = "yyyy-MM-dd"): String {
    // Subtracts a fixed 86,400,000 ms, so it gives the date 24 hours ago.
    return formatTime(System.currentTimeMillis() - (24 * 60 * 60 * 1000), pattern)
}

fun getTimeStamp(date: String, pattern: String = "yyyy-MM-dd HH:mm:ss"): Long {
    return try {
        val simpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
        // A bad string lands in the catch, which returns the current time instead.
        simpleDateFormat.parse(date).time
    } catch (e: Exception) {
        e.printStackTrace()
        System.currentTimeMillis()
    }
}

fun formatTime(
    date: String,
    targetPatten: String,
    parsePattern: String = "yyyy-MM-dd HH:mm:ss"
): String {
    val simpleDateFormat = SimpleDateFormat(targetPatten, Locale.getDefault())
    // No catch here: an unparseable string throws to the caller.
    val date = SimpleDateFormat(parsePattern, Locale.getDefault()).parse(date)
    return simpleDateFormat.format(date)
}

fun isSameDay(millis1: Long, millis2: Long): Boolean {
    val interval = millis1 - millis2
    // Pairs a day or more apart fail before the zone-adjusted day numbers are compared.
    return interval < 86400000L && interval > -86400000L && millis2Days(
        millis1,
        TimeZone.getDefault()
    ) == millis2Days(
        millis2,
        TimeZone.getDefault()
    )
}

//从毫秒数里算出天数，即（millis/1000/60/60/24）
private fun millis2Days(millis: Long, timeZone: TimeZone): Long {
    // Example: at UTC+8, millis 57,600,000 plus offset 28,800,000 gives 86,400,000, which divides
    // to day 1.
    return (millis + timeZone.getOffset(millis)) / 86400000
}

fun formatMonthDay(num: Int): String {
    return if (num.toString().length == 1) {
        "0${num}"
    } else {
        num.toString()
    }
}
fun formatMonthDay(num: String): String {
    return if (num.length == 1) {
        "0${num}"
    } else {
        num.toString()
    }
}


fun getMonthOfDay(year: Int, month: Int): Int {
    var day = 0
    // Example: 1900 is divisible by 100 but not 400, so February gives 28; 2000 gives 29. Months
    // outside 1 to 12 return 0.
    val flag: Boolean = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0
    when (month) {
        1, 3, 5, 7, 8, 10, 12 -> day = 31
        2 -> day = if (flag) 29 else 28
        4, 6, 9, 11 -> day = 30
    }
    return day
}
