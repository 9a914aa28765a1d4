/*
 * Holds one Gregorian day as plain 1-based numbers, so CalendarUtils can convert it without
 * Calendar's 0-based months.
 */
package ir.ralletro.calendar.date;

import java.util.Calendar;

/**
 * A Gregorian date: year, month 1-12 and day; today when made with no arguments.
 */
public final class CalendarDate {

    private final int year;
    private final int month;
    private final int day;

    public CalendarDate() {
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        // java.util.Calendar counts months from 0; adding 1 gives 1-12.
        month = today.get(Calendar.MONTH) + 1;
        day = today.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Takes the values as given; no range check is done.
     */
    public CalendarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public final int getYear() {
        return year;
    }

    public final int getMonth() {
        return month;
    }

    public final int getDay() {
        return day;
    }
}
