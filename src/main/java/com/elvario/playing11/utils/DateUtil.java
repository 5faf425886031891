/*
 * Date and countdown helpers. The three getFormatted* methods share one pattern: they pick a
 * relative label (Today, Yesterday, Tomorrow) from the device clock, use a shorter form for the
 * current year and a full date for any other year. getDays and getAccHours give whole-span totals.
 * getHours, getMins and getSecs give clock-style parts of a span. getNowMillis applies the debug
 * day offset that RemoteConfig allows for a super user.
 */
package com.elvario.playing11.utils;

import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil
{
    /**
     * DAY_IN_MS and YEAR_IN_MS derive from this; YEAR_IN_MS uses a 365.25-day average,
     * 31,557,600,000 ms.
     */
    public static long HOUR_IN_MS = 1000*60*60;
    public static long DAY_IN_MS = HOUR_IN_MS*24;
    public static long YEAR_IN_MS = (long) (DAY_IN_MS*365.25);

    /**
     * The relative labels come from DateUtils.isToday on the real clock, but the same-year check
     * uses getNowMillis, which a debug offset can shift. The two checks can therefore disagree
     * when an offset is set.
     */
    public static String getFormattedDate(long match_millis)
    {
        final Calendar match = Calendar.getInstance();
        match.setTimeInMillis(match_millis);

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(DateUtil.getNowMillis());

        String date;

        if(DateUtil.isToday(match.getTimeInMillis()))
        {
            date = "Today";
        }
        else if(DateUtil.isYesterday(match.getTimeInMillis()))
        {
            date = "Yesterday";
        }
        else if(DateUtil.isTomorrow(match.getTimeInMillis()))
        {
            date = "Tomorrow";
        }
        else if(today.get(Calendar.YEAR) == match.get(Calendar.YEAR))
        {
            date = DateFormat.format("EEEE dd MMMM", match).toString();
        }
        else
        {
            date = DateFormat.format("dd MMM yyyy", match).toString();
        }

        return date;
    }

    public static String getFormattedDateTime(long match_millis)
    {
        final Calendar match = Calendar.getInstance();
        match.setTimeInMillis(match_millis);

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(DateUtil.getNowMillis());

        String date;

        if(DateUtil.isToday(match.getTimeInMillis()))
        {
            date = "Today " + DateFormat.format("h:mm aa", match);
        }
        else if(DateUtil.isYesterday(match.getTimeInMillis()))
        {
            date = "Yesterday " + DateFormat.format("h:mm aa", match);
        }
        else if(DateUtil.isTomorrow(match.getTimeInMillis()))
        {
            date = "Tomorrow " + DateFormat.format("h:mm aa", match);
        }
        else if(today.get(Calendar.YEAR) == match.get(Calendar.YEAR))
        {
            date = DateFormat.format("MMMM d, h:mm aa", match).toString();
        }
        else
        {
            date = DateFormat.format("dd MMM yyyy", match).toString();
        }

        return date;
    }

    public static String getFormattedSmallDateTime(long match_millis)
    {
        final Calendar match = Calendar.getInstance();
        match.setTimeInMillis(match_millis);

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(DateUtil.getNowMillis());

        String date;

        if(DateUtil.isToday(match.getTimeInMillis()))
        {
            date = "Today " + DateFormat.format("HH:mm", match);
        }
        else if(DateUtil.isYesterday(match.getTimeInMillis()))
        {
            date = "Yesterday " + DateFormat.format("HH:mm", match);
        }
        else if(DateUtil.isTomorrow(match.getTimeInMillis()))
        {
            date = "Tomorrow " + DateFormat.format("HH:mm", match);
        }
        else if(today.get(Calendar.YEAR) == match.get(Calendar.YEAR))
        {
            date = DateFormat.format("MMM d, HH:mm", match).toString();
        }
        else
        {
            date = DateFormat.format("dd MMM yyyy", match).toString();
        }

        return date;
    }

    /**
     * Moving the time back one day and asking whether the result is today means "tomorrow" covers
     * the whole next calendar day, not the next 24 hours.
     */
    public static boolean isTomorrow(long dateTime)
    {
        return DateUtils.isToday(dateTime - DateUtils.DAY_IN_MILLIS);
    }

    public static boolean isToday(long dateTime)
    {
        return DateUtils.isToday(dateTime);
    }

    /**
     * Same idea as isTomorrow, moving the time forward one day.
     */
    public static boolean isYesterday(long dateTime)
    {
        return DateUtils.isToday(dateTime + DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Only WEEK_OF_YEAR is compared, with Monday-first weeks, and the year is ignored. Example:
     * start in week 10 and target in week 12 give 12 - 10 + 1 = 3. A target in the same week gives
     * 1.
     */
    public static int getWeekNumber(long startMillis, long targetMillis)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startMillis);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        int startWeek = cal.get(Calendar.WEEK_OF_YEAR);

        cal = Calendar.getInstance();
        cal.setTimeInMillis(targetMillis);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        int targetWeek = cal.get(Calendar.WEEK_OF_YEAR);

        return targetWeek - startWeek + 1;
    }

    /**
     * Both the year and the week must match, so the same week number in different years gives
     * false.
     */
    public static boolean isSameWeek(long startMillis, long targetMillis)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startMillis);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        int startYear = cal.get(Calendar.YEAR);
        int startWeek = cal.get(Calendar.WEEK_OF_YEAR);

        cal = Calendar.getInstance();
        cal.setTimeInMillis(targetMillis);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        int targetYear = cal.get(Calendar.YEAR);
        int targetWeek = cal.get(Calendar.WEEK_OF_YEAR);

        return startYear == targetYear && startWeek == targetWeek;
    }

    /**
     * Integer division drops partial days, so 3.5 days gives "03". Negative spans, such as a time
     * already passed, clamp to "00". Values below 100 are padded to two digits.
     */
    public static String getDays(long remain_ms)
    {
        long days = remain_ms / DateUtil.DAY_IN_MS;

        if(days<0)
        {
            days = 0;
        }

        return days < 100 ? String.format("%02d", days) : Long.toString(days);
    }

    /**
     * Gives total hours without wrapping at a day: a 30-hour span gives "30", where getHours would
     * give "06".
     */
    public static String getAccHours(long remain_ms)
    {
        long hours = remain_ms / (DateUtil.HOUR_IN_MS);

        if(hours<0)
        {
            hours = 0;
        }

        return hours < 100 ? String.format("%02d", hours) : Long.toString(hours);
    }

    /**
     * Formats the span as a clock time in UTC, so no zone offset is added, and spans of a day or
     * more wrap around.
     */
    public static String getHours(long remain_ms)
    {
        return utc("HH").format(new Date(remain_ms));
    }

    /**
     * Gives the minute within the hour, so a 90-minute span gives "30". This is paired with
     * getHours and getSecs to build a countdown.
     */
    public static String getMins(long remain_ms)
    {
        return utc("mm").format(new Date(remain_ms));
    }

    public static String getSecs(long remain_ms)
    {
        return utc("ss").format(new Date(remain_ms));
    }

    /**
     * A new formatter is built on every call because SimpleDateFormat holds mutable state and is
     * not safe to share between threads.
     */
    private static SimpleDateFormat utc(String pattern)
    {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Compares calendar fields in the device's default time zone, so two instants less than an
     * hour apart still differ if midnight falls between them.
     */
    public static boolean isSameDay(long a, long b)
    {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(a);
        cal2.setTimeInMillis(b);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The offset is whole days, and RemoteConfig.debugDayOffset returns 0 unless the super-user
     * flag is set. For everyone else this is the current time.
     */
    public static long getNowMillis()
    {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, (int) RemoteConfig.getInstance().debugDayOffset());
        return cal.getTimeInMillis();
    }

    /**
     * Builds a key of yyyyMMdd, a hyphen, then the epoch millis. It reads the real clock and skips
     * the debug offset that getNowMillis applies.
     */
    public static String getNowKey()
    {
        Calendar now = Calendar.getInstance();
        String date = DateFormat.format("yyyyMMdd", now.getTime()).toString();
        return date + "-" + now.getTimeInMillis();
    }
}
