/*
 * Converts a Persian DateSelection to a Gregorian CalendarDate and back by setting one ICU
 * calendar and reading the same instant from the other. Both directions shift the month between
 * 1-based and 0-based.
 */
package ir.ralletro.calendar.date;

import android.icu.util.Calendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.ULocale;

/**
 * Converts between Persian and Gregorian dates through the platform's Persian calendar.
 */
public final class CalendarUtils {

    public static final ULocale PERSIAN = new ULocale("fa_IR@calendar=persian");

    public static CalendarDate toDate(DateSelection selection) {
        Calendar persian = Calendar.getInstance(PERSIAN);
        // clear() drops the current time of day and other fields, so only the set year, month and
        // day define the instant.
        persian.clear();
        persian.set(selection.getYear(), selection.getMonth() - 1, selection.getDay());
        GregorianCalendar gregorian = new GregorianCalendar();
        // Same instant, read as Gregorian fields in the default time zone.
        gregorian.setTime(persian.getTime());
        return new CalendarDate(gregorian.get(Calendar.YEAR), gregorian.get(Calendar.MONTH) + 1,
                gregorian.get(Calendar.DAY_OF_MONTH));
    }

    public static DateSelection toSelection(CalendarDate date) {
        // The Gregorian date at local midnight; its instant then sets the Persian calendar.
        GregorianCalendar gregorian = new GregorianCalendar(date.getYear(), date.getMonth() - 1, date.getDay());
        Calendar persian = Calendar.getInstance(PERSIAN);
        persian.setTime(gregorian.getTime());
        return new DateSelection(persian.get(Calendar.YEAR), persian.get(Calendar.MONTH) + 1,
                persian.get(Calendar.DAY_OF_MONTH));
    }
}
