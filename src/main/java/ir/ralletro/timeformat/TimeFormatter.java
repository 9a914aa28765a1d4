/*
 * Builds display strings for a time span as MM:SS and a date as year/MM/DD, giving each minute,
 * second, month and day one leading zero when its decimal text is not exactly two characters long.
 */
package ir.ralletro.timeformat;

public final class TimeFormatter {

    public static String formatMinutesSeconds(int minutes, int seconds) {
        String minutesString = Integer.toString(minutes);
        // Only the length is checked, so 7 becomes 07 while 12 stays 12.
        minutesString = minutesString.length() == 2 ? minutesString : "0" + minutesString;
        String secondsString = Integer.toString(seconds);
        secondsString = secondsString.length() == 2 ? secondsString : "0" + secondsString;
        return minutesString + ":" + secondsString;
    }

    public static String formatDate(int year, int month, int day) {
        String yearString = Integer.toString(year);
        String monthString = Integer.toString(month);
        monthString = monthString.length() == 2 ? monthString : "0" + monthString;
        String dayString = Integer.toString(day);
        dayString = dayString.length() == 2 ? dayString : "0" + dayString;
        return yearString + "/" + monthString + "/" + dayString;
    }

}
