/*
 * Holds a picked Persian day as 1-based numbers; CalendarFragment creates it, and
 * CalendarUtils.toDate turns it into a Gregorian CalendarDate.
 */
package ir.ralletro.calendar.date;

/**
 * A Persian date: year, month 1-12 and day.
 */
public final class DateSelection implements DateSelector {

    private final int year;
    private final int month;
    private final int day;

    public DateSelection(int year, int month, int day) {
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
