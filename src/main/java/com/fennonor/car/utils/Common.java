package com.fennonor.car.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Date, number and text helpers shared by the screens. Times from the server are
 * "yyyy-MM-dd HH:mm:ss", days "yyyy-MM-dd".
 */
public class Common {

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY_PATTERN = "yyyy-MM-dd";
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /** 1 to 10 characters: Chinese, letters, digits or underscore. */
    private static final Pattern NICK_NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]{1,10}$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * How long ago the date was: "刚刚" under a minute, then "N分钟前", "N小时前", "N天前" up to 30
     * days, else the day itself. A date in the future counts as now.
     */
    public static String getPublishTimeString(Date date) {
        if (date == null) {
            return "";
        }
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return formatDateToString(date, DAY_PATTERN);
    }

    /**
     * Null when the text is empty or does not match the pattern.
     */
    public static Date parseStringToDate(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDateToString(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * The moment the given number of days before base; a null base means now.
     */
    public static Date getDateBefore(Date base, int days) {
        Calendar calendar = Calendar.getInstance();
        if (base != null) {
            calendar.setTime(base);
        }
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTime();
    }

    /**
     * "HH:mm" of a "yyyy-MM-dd HH:mm:ss" time; "" when it does not parse.
     */
    public static String getHMTime(String time) {
        return formatDateToString(parseStringToDate(time, TIME_PATTERN), "HH:mm");
    }

    /**
     * "yyyy-MM-dd" of a "yyyy-MM-dd HH:mm:ss" time; "" when it does not parse.
     */
    public static String getDate(String time) {
        return formatDateToString(parseStringToDate(time, TIME_PATTERN), DAY_PATTERN);
    }

    /**
     * Day of the month of a "yyyy-MM-dd" day; 0 when it does not parse.
     */
    public static int getDay(String day) {
        Calendar calendar = toCalendar(day);
        return calendar == null ? 0 : calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Month (1-12) of a "yyyy-MM-dd" day; 0 when it does not parse.
     */
    public static int getMonth(String day) {
        Calendar calendar = toCalendar(day);
        return calendar == null ? 0 : calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Week day of a "yyyy-MM-dd" day, e.g. "星期一"; "" when it does not parse.
     */
    public static String getWeek(String day) {
        Calendar calendar = toCalendar(day);
        return calendar == null ? "" : WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Whole months from one date to a later one: a month counts only once its day is reached,
     * so 2018-01-31 to 2018-03-30 is 1. Never negative.
     */
    public static int getMonth(Date from, Date to) {
        if (from == null || to == null) {
            return 0;
        }
        Calendar start = Calendar.getInstance();
        start.setTime(from);
        Calendar end = Calendar.getInstance();
        end.setTime(to);
        int months = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
                + end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
        if (end.get(Calendar.DAY_OF_MONTH) < start.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        return Math.max(months, 0);
    }

    /**
     * Whole days from now until the date; negative once it has passed, 0 for a null date.
     */
    public static long getIntervalDaysToNowTime(Date date) {
        if (date == null) {
            return 0;
        }
        return (date.getTime() - System.currentTimeMillis()) / DAY;
    }

    /**
     * Whole minutes from the date until now; 0 for a null date.
     */
    public static long getIntervalMinToNowTime(Date date) {
        if (date == null) {
            return 0;
        }
        return (System.currentTimeMillis() - date.getTime()) / MINUTE;
    }

    public static boolean isCurrentDay(Date date) {
        if (date == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        other.setTime(date);
        return now.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Rounded half up to one decimal: 12.25 gives 12.3.
     */
    public static float formatOnePoint(double value) {
        return new BigDecimal(String.valueOf(value)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" time, or a "yyyy-MM-dd" day; null when neither parses.
     */
    public static Date getDateFromString(String text) {
        Date date = parseStringToDate(text, TIME_PATTERN);
        return date != null ? date : parseStringToDate(text, DAY_PATTERN);
    }

    /**
     * How long a vehicle has been bound, counting the binding day: "已绑定N天"; "" for a null date.
     */
    public static String getBindTimeString(Date bindDate) {
        if (bindDate == null) {
            return "";
        }
        long days = Math.max(0, (System.currentTimeMillis() - bindDate.getTime()) / DAY) + 1;
        return "已绑定" + days + "天";
    }

    /**
     * The text with its last word (the mileage, e.g. "120km") in bold.
     */
    public static CharSequence formatMilesString(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        int start = text.lastIndexOf(' ') + 1;
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * The text without spaces, tabs and line breaks, e.g. "138 0013 8000" gives "13800138000".
     */
    public static String replaceBlank(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("\\s", "");
    }

    public static boolean isValidNickName(String nickName) {
        return nickName != null && NICK_NAME.matcher(nickName).matches();
    }

    /**
     * A mainland resident identity number: 18 characters (17 digits, a real birth date at 7-14
     * and the ISO 7064 MOD 11-2 check character, digit or X) or the old 15 digits (birth date
     * yyMMdd at 7-12).
     */
    public static boolean isIdentityNumberValid(String id) {
        if (id == null) {
            return false;
        }
        id = id.trim().toUpperCase(Locale.ROOT);
        if (id.matches("\\d{15}")) {
            return isRealDate("19" + id.substring(6, 12));
        }
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        if (!isRealDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return id.charAt(17) == ID_CHECK_CODES[sum % 11];
    }

    private static boolean isRealDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    private static Calendar toCalendar(String day) {
        Date date = parseStringToDate(day, DAY_PATTERN);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
