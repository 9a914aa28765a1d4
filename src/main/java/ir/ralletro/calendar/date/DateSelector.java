package ir.ralletro.calendar.date;

/**
 * A date the user picked on the calendar.
 */
public interface DateSelector {
}
