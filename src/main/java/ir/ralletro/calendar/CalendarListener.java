package ir.ralletro.calendar;

import ir.ralletro.calendar.date.DateSelector;

/**
 * Told by CalendarFragment of its previous and next controls and of the day the user taps.
 */
public interface CalendarListener {

    public void previousMonth();

    public void nextMonth();

    /**
     * CalendarFragment passes a DateSelection, a Persian date with month 1-12.
     */
    public void setDateSelector(DateSelector dateSelector);
}
