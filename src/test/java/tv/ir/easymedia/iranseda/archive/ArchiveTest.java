/*
 * Drives the archive screen reached from the channels screen: its Persian month calendar, a search
 * for one day's recordings from a chosen start time, and playing a tapped recording in
 * PlayerActivity with previous, next and seeking over the result list. Persian and Gregorian date
 * conversion is checked on its own. The server's recording ids carry the request, with id - id %
 * 100 equal to epochDay*10000 + channelId*100, and that lets the tests check which day and channel
 * were searched.
 */
package tv.ir.easymedia.iranseda.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.ir.easymedia.iranseda.TestSupport.current;
import static tv.ir.easymedia.iranseda.TestSupport.openChannels;
import static tv.ir.easymedia.iranseda.TestSupport.waitFor;

import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import io.vov.vitamio.widget.VideoView;

import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import ir.ralletro.calendar.date.CalendarDate;
import ir.ralletro.calendar.date.CalendarUtils;
import ir.ralletro.calendar.date.DateSelection;
import ir.ralletro.net.CallbackRegistry;
import tv.ir.easymedia.iranseda.R;
import tv.ir.easymedia.iranseda.TestSupport;
import tv.ir.easymedia.iranseda.activity.ChannelsActivity;
import tv.ir.easymedia.iranseda.activity.PlayerActivity;
import tv.ir.easymedia.iranseda.epg.ArchiveItem;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    /**
     * Runs before each test so that the preferences and channel repository left by an earlier test
     * are dropped.
     */
    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The looper is idled so that the fragment transaction started by the button is committed
     * before the container's fragment is read.
     */
    static ArchiveFragment openArchive(ChannelsActivity activity) {
        activity.findViewById(R.id.btnArchive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ArchiveFragment) current(activity);
    }

    /**
     * The calendar is a child fragment of the archive, placed in lytCalender.
     */
    private static View calendar(ArchiveFragment archive) {
        return archive.getChildFragmentManager().findFragmentById(R.id.lytCalender).getView();
    }

    /**
     * Builds the expected title for the month offset from the current Persian month, starting from
     * its first day, in "MMMM yyyy" with the Persian calendar.
     */
    private static String monthTitle(int offset) {
        Calendar month = Calendar.getInstance(CalendarUtils.PERSIAN);
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, offset);
        return new SimpleDateFormat("MMMM yyyy", CalendarUtils.PERSIAN).format(month.getTime());
    }

    /**
     * Searches from 08:00 and waits for the list.
     */
    static ListAdapter search(ArchiveFragment archive) throws Exception {
        ((Spinner) archive.getView().findViewById(R.id.spnStartTime)).setSelection(8);
        // The adapter is set only once results arrive, so the wait below polls for it.
        archive.getView().findViewById(R.id.btnSearch).performClick();
        final ListView list = archive.getView().findViewById(R.id.lstArchive);
        waitFor(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    @Test
    public void persianDatesConvertBothWays() {
        // The first day of 1405 is 2026/3/21 and the last day of 1404 is the day before.
        // 2026/12/12 is 1405/9/21, with months 1-based in both directions.
        CalendarDate nowruz = CalendarUtils.toDate(new DateSelection(1405, 1, 1));
        assertEquals("2026/3/21", nowruz.getYear() + "/" + nowruz.getMonth() + "/" + nowruz.getDay());
        CalendarDate yearEnd = CalendarUtils.toDate(new DateSelection(1404, 12, 29));
        assertEquals("2026/3/20", yearEnd.getYear() + "/" + yearEnd.getMonth() + "/" + yearEnd.getDay());
        DateSelection azar = CalendarUtils.toSelection(new CalendarDate(2026, 12, 12));
        assertEquals("1405/9/21", azar.getYear() + "/" + azar.getMonth() + "/" + azar.getDay());
    }

    @Test
    public void searchOnATappedDayListsThatDaysRecordings() throws Exception {
        ActivityController<ChannelsActivity> controller = openChannels("TV");
        ChannelsActivity activity = controller.get();
        int channelId = ChannelsActivity.currentChannel.id;
        ArchiveFragment archive = openArchive(activity);
        // Pausing takes off the download listeners that resuming put on
        List listeners = ReflectionHelpers.getField(CallbackRegistry.getInstance(), "listeners");
        int registered = listeners.size();
        controller.pause().resume().pause().resume();
        assertEquals(registered, listeners.size());
        assertEquals(monthTitle(0), text(calendar(archive), R.id.txtMonth));
        // One month forward and then two back ends one month before the current one.
        calendar(archive).findViewById(R.id.btnNextMonth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(monthTitle(1), text(calendar(archive), R.id.txtMonth));
        calendar(archive).findViewById(R.id.btnPreviousMonth).performClick();
        calendar(archive).findViewById(R.id.btnPreviousMonth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(monthTitle(-1), text(calendar(archive), R.id.txtMonth));

        // Tap the 10th of last month
        GridView days = calendar(archive).findViewById(R.id.grdDays);
        // The grid's items are searched for the text "10" rather than assuming where that cell
        // sits in the grid.
        int tenth = 0;
        while (!"10".equals(days.getAdapter().getItem(tenth))) {
            tenth++;
        }
        days.performItemClick(null, tenth, tenth);
        ListAdapter rows = search(archive);

        // The tapped date is rebuilt from the current Persian month minus one. Calendar.MONTH is
        // 0-based, hence the +1. The date is then converted to Gregorian and to an epoch day.
        Calendar persian = Calendar.getInstance(CalendarUtils.PERSIAN);
        persian.set(Calendar.DAY_OF_MONTH, 1);
        persian.add(Calendar.MONTH, -1);
        DateSelection tapped = new DateSelection(persian.get(Calendar.YEAR), persian.get(Calendar.MONTH) + 1, 10);
        CalendarDate gregorian = CalendarUtils.toDate(tapped);
        long epochDay = LocalDate.of(gregorian.getYear(), gregorian.getMonth(), gregorian.getDay()).toEpochDay();
        ArchiveItem first = (ArchiveItem) rows.getItem(0);
        // The server's ids carry the day and channel of the request
        assertEquals(epochDay * 10000 + channelId * 100, first.id - first.id % 100);
        // The first result starts at 08:00, the start time the search chose.
        assertEquals("08:00", first.startTime);
        View row = rows.getView(0, null, null);
        assertEquals("08:00 - " + first.endTime, text(row, R.id.txtTime));
        assertEquals(first.size + " " + activity.getString(R.string.common_size), text(row, R.id.txtSize));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgDownloadButton).getVisibility());

        // The month is zero-padded while the day is always 10, which gives a form such as
        // 1404/07/10.
        String persianDate = String.format("%d/%02d/10", tapped.getYear(), tapped.getMonth());
        assertEquals(String.format(activity.getString(R.string.archive_search_result_status_time), persianDate, "08:00"),
                text(archive.getView(), R.id.txtDateStatus));
        // After a search the finder panel is hidden, and tapping the date status bar shows it
        // again.
        assertEquals(View.GONE, archive.getView().findViewById(R.id.lytArchiveFinder).getVisibility());
        archive.getView().findViewById(R.id.lytDateStatusBar).performClick();
        assertEquals(View.VISIBLE, archive.getView().findViewById(R.id.lytArchiveFinder).getVisibility());

        // With no day tapped the search is for today
        ArchiveFragment again = openArchive(activity);
        ArchiveItem today = (ArchiveItem) search(again).getItem(0);
        assertEquals(LocalDate.now().toEpochDay() * 10000 + channelId * 100, today.id - today.id % 100);
    }

    @Test
    public void tappedRecordingPlaysWithItsPlaylist() throws Exception {
        ChannelsActivity activity = openChannels("TV").get();
        ListAdapter rows = search(openArchive(activity));
        // Tapping the thumbnail of row 1 starts PlayerActivity. The intent it started is read back
        // and used to build the player.
        rows.getView(1, null, null).findViewById(R.id.imgThumbnail).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // PlayerActivity puts its player fragment straight into android.R.id.content.
        Fragment fragment = player.getSupportFragmentManager().findFragmentById(android.R.id.content);
        View view = fragment.getView();
        TestSupport.createSurfaces(view);
        VideoView video = view.findViewById(R.id.srfPreview);
        assertTrue(video.isPlaying());
        ArchiveItem second = (ArchiveItem) rows.getItem(1);
        assertEquals(second.mediaPath, ((VideoPlayerFragment) fragment).getSourceUrl());
        assertEquals(second.title, text(view, R.id.tvProgramName));
        assertEquals(second.date + "  " + second.startTime, text(view, R.id.tvProgramDate));
        // The date line is the date, two spaces and the start time. The length is the duration in
        // seconds shown as whole minutes, so 1800 gives "30".
        assertEquals(second.duration / 60 + " " + player.getString(R.string.minute_term), text(view, R.id.tvProgramPeriodTime));

        // From row 1 the first Previous goes to row 0 and the second must stay there.
        view.findViewById(R.id.btnPrevious).performClick();
        view.findViewById(R.id.btnPrevious).performClick();
        assertEquals(((ArchiveItem) rows.getItem(0)).title, text(view, R.id.tvProgramName));
        // getCount() clicks of Next from row 0 are one more than needed, so the player must stop
        // on the last item rather than wrap or fail.
        for (int i = 0; i < rows.getCount(); i++) {
            view.findViewById(R.id.btnNext).performClick();
        }
        ArchiveItem last = (ArchiveItem) rows.getItem(rows.getCount() - 1);
        assertEquals(last.title, text(view, R.id.tvProgramName));
        assertEquals(last.mediaPath, ((VideoPlayerFragment) fragment).getSourceUrl());

        SeekBar seekBar = view.findViewById(R.id.prgSeekBarPlayback);
        assertEquals(View.VISIBLE, view.findViewById(R.id.lytSeekBarPlayback).getVisibility());
        // A user change of the seek bar to 60000 must move the video to position 60000, so the
        // bar's progress and the video position share one unit.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        assertEquals(60000, video.getCurrentPosition());
    }
}
