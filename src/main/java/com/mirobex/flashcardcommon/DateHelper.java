package com.mirobex.flashcardcommon;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app stores them: SQLite text "yyyy-MM-dd HH:mm:ss" in the database, or a
 * milliseconds-since-epoch string in the preferences. All checks use local time.
 */
public class DateHelper {

    private static final String SQL_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final int QUIET_FROM = 22;
    private static final int QUIET_TO = 8;

    // SimpleDateFormat is not thread-safe, so a new one is made for each call.
    private static SimpleDateFormat sqlFormat() {
        return new SimpleDateFormat(SQL_FORMAT, Locale.US);
    }

    public static String getStringDate() {
        return sqlFormat().format(new Date());
    }

    public static String getAddDate(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return sqlFormat().format(cal.getTime());
    }

    /**
     * Parses an SQLite date or a plain milliseconds string; returns null when it is neither.
     */
    public static Date convertDate(String date) {
        if (date == null) return null;
        String s = date.trim();
        if (s.matches("-?\\d+")) {
            try {
                return new Date(Long.parseLong(s));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        try {
            return sqlFormat().parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    public static boolean isToday(String date) {
        return isDaysFromNow(date, 0);
    }

    public static boolean isTomorrow(String date) {
        return isDaysFromNow(date, 1);
    }

    private static boolean isDaysFromNow(String date, int days) {
        Date d = convertDate(date);
        if (d == null) return false;
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        return cal.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && cal.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Night hours, 22:00 inclusive to 08:00 exclusive, when notifications go silent.
     */
    public static boolean isQuietTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        return hour >= QUIET_FROM || hour < QUIET_TO;
    }
}
