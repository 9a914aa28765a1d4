/*
 * Builds the grid for one Persian month and reports taps back through CalendarListener.
 * onCreateView must run first: it fixes the month from the "monthNumber" argument and stores
 * firstDayCell, which onItemClick then uses to turn a grid position back into a day number. Month
 * changes are not done here; the previous and next buttons only call the listener.
 */
package ir.ralletro.calendar;

import android.app.Activity;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import ir.ralletro.calendar.date.CalendarUtils;
import ir.ralletro.calendar.date.DateSelection;
import tv.ir.easymedia.iranseda.R;

/**
 * One Persian month, "monthNumber" months from the current one: its name and year, and its days
 * in weeks that start on Saturday. The previous and next controls and a tapped day go to the
 * listener.
 */
public final class CalendarFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Used as the adapter's context when the grid is filled.
     */
    private final Activity activity;
    private final CalendarListener listener;
    private Calendar month;
    /**
     * Number of blank leading cells, 0 to 6; set in onCreateView and read by onItemClick.
     */
    private int firstDayCell;

    public CalendarFragment(Activity activity, CalendarListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_calendar, container, false);
        month = Calendar.getInstance(CalendarUtils.PERSIAN);
        // Moving to day 1 before adding months means the add never has to clamp the day, and
        // DAY_OF_WEEK then gives the weekday of the month's first day.
        month.set(Calendar.DAY_OF_MONTH, 1);
        // A missing "monthNumber" key reads as 0, the current month; negative values go back.
        month.add(Calendar.MONTH, getArguments().getInt("monthNumber"));
        ((TextView) view.findViewById(R.id.txtMonth)).setText(
                new SimpleDateFormat("MMMM yyyy", CalendarUtils.PERSIAN).format(month.getTime()));

        // Blank cells before the first day, so each day stands under its weekday
        firstDayCell = (month.get(Calendar.DAY_OF_WEEK) - Calendar.SATURDAY + 7) % 7;
        // Example: a month starting on Monday gives (2 - 7 + 7) % 7 = 2 blanks, for Saturday and
        // Sunday; adding 7 keeps the left side non-negative for Sunday, (1 - 7 + 7) % 7 = 1.
        ArrayList<String> cells = new ArrayList<String>();
        for (int cell = 0; cell < firstDayCell; cell++) {
            cells.add("");
        }
        // getActualMaximum gives this month's real length, so a short month gets no extra days.
        for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            cells.add(String.valueOf(day));
        }
        GridView dayGrid = (GridView) view.findViewById(R.id.grdDays);
        // Each cell shows its string: empty for padding, the day number otherwise.
        dayGrid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_activated_1, cells));
        dayGrid.setOnItemClickListener(this);
        view.findViewById(R.id.btnPreviousMonth).setOnClickListener(this);
        view.findViewById(R.id.btnNextMonth).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Any view other than the next button counts as the previous button.
        if (view.getId() == R.id.btnNextMonth) {
            listener.nextMonth();
        } else {
            listener.previousMonth();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on padding cells are ignored. Example: with 2 blanks, position 2 is day 1 and
        // position 10 is day 9.
        if (position >= firstDayCell) {
            // ICU months count from 0, so 1 is added to give DateSelection its 1-12 month.
            listener.setDateSelector(new DateSelection(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1,
                    position - firstDayCell + 1));
        }
    }
}
