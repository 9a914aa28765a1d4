/*
 * Lets the user pick a day on a child calendar and a start time in a spinner, then requests that
 * day's archive for the channel given through setChannel. ArchiveLoadCallback handles the reply:
 * it fills archives and archiveAdapter, then swaps the finder panel for a status bar, and tapping
 * the status bar swaps them back. While the fragment is resumed, a single refresh listener is
 * registered for five download callback ids, so download changes redraw the list. onPause removes
 * that listener again.
 */
package tv.ir.easymedia.iranseda.archive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ir.ralletro.calendar.CalendarFragment;
import ir.ralletro.calendar.CalendarListener;
import ir.ralletro.calendar.date.CalendarDate;
import ir.ralletro.calendar.date.CalendarUtils;
import ir.ralletro.calendar.date.DateSelection;
import ir.ralletro.calendar.date.DateSelector;
import ir.ralletro.download.DownloadListener;
import ir.ralletro.download.DownloadService;
import ir.ralletro.error.NetworkException;
import ir.ralletro.net.CallbackRegistry;
import ir.ralletro.net.ServerRequest;
import ir.ralletro.timeformat.TimeFormatter;

import java.util.ArrayList;

import org.json.JSONException;

import tv.ir.easymedia.iranseda.App;
import tv.ir.easymedia.iranseda.ErrorHelper;
import tv.ir.easymedia.iranseda.R;
import tv.ir.easymedia.iranseda.adapter.ArchiveAdapter;
import tv.ir.easymedia.iranseda.adapter.ArchiveListener;
import tv.ir.easymedia.iranseda.epg.Channel;
import tv.ir.easymedia.iranseda.util.ViewUtils;

public final class ArchiveFragment extends Fragment implements View.OnClickListener, CalendarListener {
    /**
     * Passed to the calendar as monthNumber. onActivityCreated resets it to 0, and previousMonth
     * and nextMonth step it by one before rebuilding the calendar.
     */
    private int monthIndex;
    /**
     * Set by the calendar through setDateSelector and null until the user picks a day; a search
     * without a pick converts a default CalendarDate into it.
     */
    private DateSelection selectedDate;
    private Channel channel;

    private Button searchButton;
    /**
     * These views and animations are package-private because ArchiveLoadCallback sets their
     * visibility and starts the animations.
     */
    RelativeLayout finderLayout;
    RelativeLayout statusBarLayout;
    TextView dateStatusText;
    ListView archiveList;
    private Spinner startTimeSpinner;

    Animation slideInAnimation;
    Animation slideOutAnimation;

    /**
     * Stays null until the first archive reply parses; it is replaced, not appended to, on each
     * search.
     */
    ArrayList archives;
    ArchiveAdapter archiveAdapter;

    /**
     * Initializes new ArchiveFragment
     */
    public ArchiveFragment() {
        monthIndex = 0;
    }

    /**
     * Created once per fragment, so addListener and removeListener always receive the identical
     * object.
     */
    private final DownloadListener refreshListener = new AdapterRefreshListener(this);

    /**
     * The fragment's one adapter refresh listener, so unregister removes what register added
     */
    private DownloadListener createRefreshListener() {
        return refreshListener;
    }

    /**
     * Creates new action listener for archive items
     */
    static ArchiveListener createActionListener(ArchiveFragment outer) {
        return new ArchiveActionListener(outer);
    }

    /**
     * Shows calendar widget for selecting date
     */
    private void showCalendar() {
        // The fragment passes itself as the CalendarListener, so month navigation and date picks
        // come back through previousMonth, nextMonth and setDateSelector.
        Fragment frgMainCalender = new CalendarFragment(getActivity(), this);
        Bundle calenderBundle = new Bundle();
        calenderBundle.putInt("monthNumber", monthIndex);
        frgMainCalender.setArguments(calenderBundle);
        // replace swaps out any earlier calendar in lytCalender, so each month step shows a new
        // calendar built with the current monthIndex.
        getChildFragmentManager().beginTransaction().replace(R.id.lytCalender, frgMainCalender).commit();
    }

    @Override
    public final void previousMonth() {
        monthIndex--;
        showCalendar();
    }

    @Override
    public final void setDateSelector(DateSelector dateSelector) {
        // The cast throws ClassCastException for any DateSelector that is not a DateSelection.
        selectedDate = (DateSelection) dateSelector;
    }

    /**
     * Sets channel to get archive list for it
     * @param inChannel Channel to set
     */
    public final void setChannel(Channel inChannel) {
        channel = inChannel;
    }

    @Override
    public final void nextMonth() {
        monthIndex++;
        showCalendar();
    }

    @Override
    public final void onActivityCreated(Bundle inState) {
        super.onActivityCreated(inState);

        monthIndex = 0;
        showCalendar();
    }

    @Override
    public final void onClick(View caller) {
        if (caller == searchButton) {
            // Both date forms must describe the same day. Without a pick, the default CalendarDate
            // is converted into selectedDate, and later searches reuse that day.
            CalendarDate gregSelectedDate = new CalendarDate();
            if (selectedDate != null && selectedDate instanceof DateSelection) {
                gregSelectedDate = CalendarUtils.toDate(selectedDate);
            } else {
                selectedDate = CalendarUtils.toSelection(gregSelectedDate);
            }

            String persianDate = TimeFormatter.formatDate(selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDay());
            // The date is not zero-padded: year 2014, month 3, day 5 gives "2014/3/5".
            String gregorianDate = gregSelectedDate.getYear() + "/" + gregSelectedDate.getMonth() + "/" + gregSelectedDate.getDay();
            String time = (String) startTimeSpinner.getSelectedItem();

            // The status text keeps the colon, while the URL gets it stripped: "20:30" becomes
            // "2030", and a null selection becomes an empty string.
            String statusText = String.format(getString(R.string.archive_search_result_status_time), persianDate, time);
            time = time != null ? time.replace(":", "") : "";
            // setChannel must have run before any search, since channel.id is read here.
            String link = String.format(getString(R.string.archive_list_url), channel.id, gregorianDate, time);
            try {
                // The callback receives persianDate as the loader's date text and statusText for
                // the status bar. A network failure shows the error dialog, while a JSON failure
                // is only logged.
                ServerRequest.sendRequest(App.createProgressHandler(getActivity()), link, new ArchiveLoadCallback(this, persianDate, statusText));
            } catch (NetworkException e) {
                e.printStackTrace();
                ErrorHelper.showError(getActivity());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (caller == statusBarLayout) {
            // Undoes what the load callback did: the finder panel comes back, the status bar
            // hides, and both slide animations restart.
            finderLayout.setVisibility(View.VISIBLE);
            statusBarLayout.setVisibility(View.GONE);

            slideInAnimation.start();
            slideOutAnimation.start();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is built, so every view field stays null.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.frg_archive, container, false);
        if (view != null) {
            // Find controls
            finderLayout = (RelativeLayout) view.findViewById(R.id.lytArchiveFinder);
            statusBarLayout = (RelativeLayout) view.findViewById(R.id.lytDateStatusBar);
            dateStatusText = (TextView) view.findViewById(R.id.txtDateStatus);
            searchButton = (Button) view.findViewById(R.id.btnSearch);
            startTimeSpinner = (Spinner) view.findViewById(R.id.spnStartTime);
            archiveList = (ListView) view.findViewById(R.id.lstArchive);
            archiveList.setEmptyView(view.findViewById(R.id.txtEmpty));

            // Assign event handling
            searchButton.setOnClickListener(this);
            statusBarLayout.setOnClickListener(this);

            // Animate views
            slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
            slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_up);
            // Both slides last 500 ms.
            slideInAnimation.setDuration(500);
            slideOutAnimation.setDuration(500);

            // Each animation is attached to its panel so that later start() calls play on it.
            finderLayout.setAnimation(slideInAnimation);
            statusBarLayout.setAnimation(slideOutAnimation);

            ViewUtils.setupAnimatedView(finderLayout);
            ViewUtils.setupAnimatedView(statusBarLayout);

            // Start download service
            DownloadService.getInstance().start();
        }

        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Unregister all download listeners
        CallbackRegistry.getInstance().removeListener(0, createRefreshListener());
        // Removes the same listener from the same five ids that onResume adds, so no redraw is
        // requested while the fragment is paused.
        CallbackRegistry.getInstance().removeListener(1, createRefreshListener());
        CallbackRegistry.getInstance().removeListener(3, createRefreshListener());
        CallbackRegistry.getInstance().removeListener(2, createRefreshListener());
        CallbackRegistry.getInstance().removeListener(4, createRefreshListener());
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Setup download listener
        CallbackRegistry.getInstance().addListener(0, createRefreshListener());
        // Registration happens on every resume and is paired with the removal in onPause.
        CallbackRegistry.getInstance().addListener(1, createRefreshListener());
        CallbackRegistry.getInstance().addListener(3, createRefreshListener());
        CallbackRegistry.getInstance().addListener(2, createRefreshListener());
        CallbackRegistry.getInstance().addListener(4, createRefreshListener());
        // Shows what changed while paused
        createRefreshListener().onDataChanged(0, null);
    }
}
