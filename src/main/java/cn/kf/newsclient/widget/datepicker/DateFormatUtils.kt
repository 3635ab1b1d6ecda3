/*
 * Formats epoch-millisecond timestamps as date, or as date and minute, text.
 */
package cn.kf.newsclient.widget.datepicker

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 日期格式化
 */
object DateFormatUtils {

    private const val DATE_FORMAT_PATTERN_YMD = "yyyy-MM-dd"
    private const val DATE_FORMAT_PATTERN_YMD_HM = "yyyy-MM-dd HH:mm"

    /**
     * 时间戳转字符串，isPreciseTime 为 true 时精确到分钟
     */
    fun long2Str(timestamp: Long, isPreciseTime: Boolean): String {
        val pattern = if (isPreciseTime) DATE_FORMAT_PATTERN_YMD_HM else DATE_FORMAT_PATTERN_YMD
        // A new SimpleDateFormat on each call, so no instance is shared between threads; the
        // default time zone applies, e.g. 0 in UTC+8 gives 1970-01-01 or 1970-01-01 08:00.
        return SimpleDateFormat(pattern, Locale.CHINA).format(timestamp)
    }
}
