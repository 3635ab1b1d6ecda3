/*
 * Converts between epoch milliseconds, Date objects and date strings, and builds relative time
 * labels for display. The plain getters format through the two shared SimpleDateFormat constants.
 * The string parsers choose a pattern by input length and return null or 0 when parsing fails. The
 * three formatFriendly variants compute now minus the date and test it against the year, month,
 * day, hour and minute thresholds from the top, largest first. compareAdsDays counts calendar days
 * between two dates, adding leap-year lengths when the years differ.
 */
package cn.kf.newsclient.util;

import android.text.TextUtils;

import com.fenvoza.zvmodule.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    /**
     * Thresholds in milliseconds: month is a flat 30 days and year is 12 such months, so year is
     * 360 days, not 365.
     */
    private static final long minute = 60 * 1000;// 1分钟
    private static final long hour = 60 * minute;// 1小时
    private static final long day = 24 * hour;// 1天
    private static final long month = 30 * day;// 月
    private static final long year = 12 * month;// 年

    /**
     * Throwing here means the class cannot be instantiated even through reflection.
     */
    private TimeUtils() {
        throw new AssertionError();
    }

    public static String getTime(long time, SimpleDateFormat simpleDateFormat) {
        return simpleDateFormat.format(new Date(time));
    }


    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat(
            "yyyy-MM-dd");

    public static String getTime(long time) {
        return getTime(time, DEFAULT_DATE_FORMAT);
    }

    public static String getTime2(long time) {
        return getTime(time, DATE_FORMAT_DATE);
    }

    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    public static String getCurrentTimeInString() {
        return getTime(getCurrentTimeInLong());
    }

    /**
     * The month argument is 1-based while Calendar months are 0-based, so 3 becomes index 2
     * (March). The time-of-day fields keep the current clock values from getInstance.
     */
    public static Date calendarToData(int year, int month, int day) {//设定日历
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    public static String getCurrentTimeInString(SimpleDateFormat dateFormat) {
        return getTime(getCurrentTimeInLong(), dateFormat);
    }

    public static String LongStrToShortStr(String data) {   //将字符串日期转换为短的字符串日期
        return formartDate(StrDateToDate(data), "yyyy-MM-dd");

    }

    /**
     * Inputs longer than 12 characters are parsed as full date-time, and shorter ones as date
     * only. A 19-character "yyyy-MM-dd HH:mm:ss" value takes the first branch and a 10-character
     * "yyyy-MM-dd" value the second. Empty or unparseable input yields null. Null input is not
     * checked, so data must be non-null.
     */
    public static Date StrDateToDate(String data) {//将字符串转换为日期
        if (data.isEmpty()) {
            return null;
        }
        try {
            if (data.length() > 12) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(data);
            } else {
                return new SimpleDateFormat("yyyy-MM-dd").parse(data);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String formartDate(Date date, String rule) {//转换日期格式
        return new SimpleDateFormat(rule).format(date);
    }

    /**
     * Returns an empty string when StrDateToDate gives null; otherwise the date is shown in the
     * Chinese year-month-day form with hours and minutes.
     */
    public static String formartDate(String stringData) {
        Date date = StrDateToDate(stringData);
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(date);
    }

    //获取字符串时间对应的毫秒值
    public static long getTimeByDateString(String dateString) {
        try {
            // Only the full "yyyy-MM-dd HH:mm:ss" form parses; anything else returns 0, which
            // cannot be told apart from the epoch itself.
            Date date = DEFAULT_DATE_FORMAT.parse(dateString);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * diff is positive for past dates; a future date gives a negative diff and falls through to
     * "刚刚". Worked example: a diff of 90 minutes fails the day test, passes the hour test and
     * gives 1 hour ago. Anything over one day but at most 30 days shows month-day; beyond 30 days
     * shows the full date.
     */
    public static String formatFriendly(Date date) {
        if (date == null) {
            return null;
        }
        long diff = new Date().getTime() - date.getTime();
        long r = 0;
        if (diff > year) {
            r = (diff / year);
            return formartDate(date, "yyyy-MM-dd");
        }
        if (diff > month) {
            r = (diff / month);
            return formartDate(date, "yyyy-MM-dd");
        }
        if (diff > day) {
            return formartDate(date, "MM-dd");
        }
        if (diff > hour) {
            r = (diff / hour);
            return r + "小时前";
        }
        if (diff > minute) {
            r = (diff / minute);
            return r + "分钟前";
        }
        return "刚刚";
    }

    /**
     * Uses the same thresholds as formatFriendly, but anything older than one day shows the full
     * date and time instead of a shortened date.
     */
    public static String formatFriendlyReply(Date date) {
        if (date == null) {
            return null;
        }
        long diff = new Date().getTime() - date.getTime();
        long r = 0;
        if (diff > year) {
            r = (diff / year);
            return formartDate(date, "yyyy-MM-dd HH:mm:ss");
        }
        if (diff > month) {
            r = (diff / month);
            return formartDate(date, "yyyy-MM-dd HH:mm:ss");
        }
        if (diff > day) {
            return formartDate(date, "yyyy-MM-dd HH:mm:ss");
        }
        if (diff > hour) {
            r = (diff / hour);
            return r + "小时前";
        }
        if (diff > minute) {
            r = (diff / minute);
            return r + "分钟前";
        }
        return "刚刚";
    }

    /**
     * Every branch shows a clock time rather than a count, so anything within the last day shows
     * HH:mm. Only a zero or negative diff (now or future) returns "刚刚".
     */
    public static String formatFriendlyPlay(Date date) {
        if (date == null) {
            return null;
        }
        long diff = new Date().getTime() - date.getTime();
        long r = 0;
        if (diff > year) {
            r = (diff / year);
            return formartDate(date, "yyyy-MM-dd HH:mm");
        }
        if (diff > month) {
            r = (diff / month);
            return formartDate(date, "MM-dd HH:mm");
        }
        if (diff > day) {
            return formartDate(date, "MM-dd HH:mm");
        }
        if (diff > hour) {
            return formartDate(date, "HH:mm");
        }
        if (diff > minute) {
            return formartDate(date, "HH:mm");
        }

        if (diff > 0) {
            return formartDate(date, "HH:mm");
        }
        return "刚刚";
    }

    //对获取的时间进行比较，相隔一天就可以更新
    public static boolean compareAdsDays(final Date del, final Date data) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(del);
        calendar2.setTime(data);
        int day1 = calendar1.get(Calendar.DAY_OF_YEAR);
        int day2 = calendar2.get(Calendar.DAY_OF_YEAR);

        int year1 = calendar1.get(Calendar.YEAR);
        int year2 = calendar2.get(Calendar.YEAR);
        if (year1 > year2) {
            int temp = year1;
            year1 = year2;
            year2 = temp;
        } else {
            int temp = day1;
            day1 = day2;
            day2 = temp;
        }
        if (year1 == year2) {
            int diffday = day1 - day2;
            LogUtils.INSTANCE.e("相隔的天数为:%s天" + diffday);
            if (diffday > 1) {
                return true;
            }
        } else {
            int timeDistance = 0;
            for (int i = year1; i < year2; i++) {
                // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400.
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                    timeDistance += 366;
                } else {
                    timeDistance += 365;
                }
            }
            LogUtils.INSTANCE.e("相隔的天数为:%s天" + (timeDistance + (day1 - day2)));
            if ((timeDistance + (day1 - day2)) > 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null or empty input gives ""; longer input keeps its first 11 characters, so a 19-character
     * date-time string keeps the date and the following space.
     */
    public static String subStr(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        } else if (str.length() > 11) {
            return str.substring(0, 11);
        }
        return str;
    }


}
