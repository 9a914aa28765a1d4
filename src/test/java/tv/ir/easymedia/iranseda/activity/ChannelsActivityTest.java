/*
 * Drives the channels screen against the local catalogue server: choosing channels, the live
 * player and its guide line, the full programme guide, back navigation and failed channel answers.
 * State carries across screens within one test. AppPreferences keeps the chosen index and type, so
 * a screen opened again starts on the last choice. ChannelsActivity.currentChannel holds the
 * channel on show, and EpgDatabase keeps the guide answer that a later guide screen reads. The
 * shared EpgLoader instance must lose its listener and activity once the screens using it are
 * destroyed.
 */
package tv.ir.easymedia.iranseda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.ir.easymedia.iranseda.TestSupport.current;
import static tv.ir.easymedia.iranseda.TestSupport.openChannels;
import static tv.ir.easymedia.iranseda.TestSupport.waitFor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import io.vov.vitamio.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ir.ralletro.calendar.date.CalendarDate;
import ir.ralletro.calendar.date.CalendarUtils;
import ir.ralletro.calendar.date.DateSelection;
import ir.ralletro.timeformat.TimeFormatter;
import tv.ir.easymedia.iranseda.AppPreferences;
import tv.ir.easymedia.iranseda.R;
import tv.ir.easymedia.iranseda.TestSupport;
import tv.ir.easymedia.iranseda.adapter.EpgAdapter;
import tv.ir.easymedia.iranseda.archive.EpgFragment;
import tv.ir.easymedia.iranseda.archive.LiveChannelFragment;
import tv.ir.easymedia.iranseda.epg.EpgLoader;
import tv.ir.easymedia.iranseda.epg.EpgManager;
import tv.ir.easymedia.iranseda.epg.EpgRecord;
import tv.ir.easymedia.iranseda.epg.ProgramEntry;
import tv.ir.easymedia.iranseda.epg.db.EpgDatabase;
import tv.ir.easymedia.iranseda.util.CustomGallery;

@RunWith(RobolectricTestRunner.class)
public class ChannelsActivityTest {

    /**
     * Runs before each test so that the preferences and channel repository left by an earlier test
     * are dropped.
     */
    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /**
     * Reads the text of the TextView with that id under root. The cast isn't checked, so a wrong
     * id fails with an exception rather than returning empty text.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void channelsComeFromTheServerAndTheChosenOneIsRestored() throws Exception {
        ChannelsActivity activity = openChannels("TV").get();
        CustomGallery gallery = activity.findViewById(R.id.galChannelList);
        // The gallery holds only the three TV channels out of the server's five.
        assertEquals(3, gallery.getAdapter().getCount());
        assertEquals("شبکه دو", text(gallery.getAdapter().getView(1, null, gallery), R.id.txtTitle));
        assertEquals("rtmp://127.0.0.1/live/1-240p", ((LiveChannelFragment) current(activity)).getSourceUrl());

        // performItemClick(view, position, id): position 1 is the second channel, whose stream is
        // 2-240p.
        gallery.performItemClick(null, 1, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("rtmp://127.0.0.1/live/2-240p", ((LiveChannelFragment) current(activity)).getSourceUrl());
        // The choice is stored as index 1 with type "TV", and that is why the reopened screen
        // below starts on 2-240p rather than 1-240p.
        assertEquals(1, AppPreferences.getInstance().getChannelNumber());
        assertEquals("TV", AppPreferences.getInstance().getChannelType());
        // A reused row takes the frame of its own position
        View row = gallery.getAdapter().getView(1, null, gallery);
        // The row built for position 1 is passed back as convertView for position 0. The
        // background checked is therefore the one getView sets for position 0, not what was left
        // from position 1.
        gallery.getAdapter().getView(0, row, gallery);
        assertEquals(R.drawable.frame,
                shadowOf(((ImageView) row.findViewById(R.id.imgChannels)).getBackground()).getCreatedFromResId());

        ChannelsActivity reopened = openChannels("TV").get();
        assertEquals("rtmp://127.0.0.1/live/2-240p", ((LiveChannelFragment) current(reopened)).getSourceUrl());

        // The radio screen lists the two radio channels and starts on 4-64k. Its player shows the
        // preview image and hides the full-screen button.
        ChannelsActivity radio = openChannels("Radio").get();
        CustomGallery radioGallery = radio.findViewById(R.id.galChannelList);
        assertEquals(2, radioGallery.getAdapter().getCount());
        View player = current(radio).getView();
        assertEquals("rtmp://127.0.0.1/live/4-64k", ((LiveChannelFragment) current(radio)).getSourceUrl());
        assertEquals(View.VISIBLE, player.findViewById(R.id.imgPreview).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.btnFullScreen).getVisibility());
    }

    @Test
    public void livePlayerPlaysSwitchesQualityShowsTheProgrammeAndGoesFullScreen() throws Exception {
        Locale.setDefault(new Locale("fa", "IR")); // the guide's times stay in English
        ActivityController<ChannelsActivity> controller = openChannels("TV");
        ChannelsActivity activity = controller.get();
        LiveChannelFragment fragment = (LiveChannelFragment) current(activity);
        View player = fragment.getView();
        // The sandbox doesn't create SurfaceView surfaces itself, so they are created by hand
        // before the check that the video plays.
        TestSupport.createSurfaces(player);
        VideoView video = player.findViewById(R.id.srfPreview);
        assertTrue(video.isPlaying());
        player.findViewById(R.id.btnPause).performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnPlay).getVisibility());

        Spinner quality = player.findViewById(R.id.spnSpeedRate);
        assertEquals("480p", quality.getAdapter().getItem(1));
        String url = fragment.getSourceUrl();
        quality.getOnItemSelectedListener().onItemSelected(quality, null, 1, 1);
        assertEquals(url.replace("240p", "480p"), fragment.getSourceUrl());

        // The programme on now, with its Persian date
        waitFor(() -> text(player, R.id.tvProgramName).length() > 0);
        // The name is read only after the wait above has seen the guide fill it in.
        String name = text(player, R.id.tvProgramName);
        ArrayList programs = EpgManager.getInstance(activity).getPrograms();
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        long now = System.currentTimeMillis();
        boolean onNow = false;
        // Each entry ends where the next one starts, so the loop stops one entry short and the
        // last programme never counts as on now. With starts of 10:00 and 11:00 and a current time
        // of 10:30, the 10:00 entry is on now.
        for (int i = 0; i + 1 < programs.size(); i++) {
            ProgramEntry entry = (ProgramEntry) programs.get(i);
            onNow |= entry.title.equals(name) && format.parse(entry.start).getTime() <= now
                    && format.parse(((ProgramEntry) programs.get(i + 1)).start).getTime() > now;
        }
        assertTrue(name, onNow);
        // Today is converted to the Persian calendar, and the date line must begin with that date
        // as TimeFormatter writes it.
        DateSelection today = CalendarUtils.toSelection(new CalendarDate());
        assertTrue(text(player, R.id.tvProgramDate).startsWith(
                TimeFormatter.formatDate(today.getYear(), today.getMonth(), today.getDay())));
        assertTrue(text(player, R.id.tvProgramPeriodTime).endsWith(activity.getString(R.string.minute_term)));
        assertTrue(text(player, R.id.tvNextProgram).startsWith(activity.getString(R.string.next_progrm)));
        // A guide with no programme on now, then one with it
        fragment.onProgramsLoaded(new ArrayList());
        assertEquals(activity.getString(R.string.epg_not_found), text(player, R.id.tvProgramName));
        fragment.onProgramsUpdated(programs);
        assertEquals(name, text(player, R.id.tvProgramName));
        assertEquals(View.VISIBLE, player.findViewById(R.id.tvNextProgram).getVisibility());

        // The button only requests landscape. The resulting configuration change is delivered by
        // hand through configurationChange, and the looper is idled so the layout reacts.
        player.findViewById(R.id.btnFullScreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        // In landscape the channel gallery and the information panel are hidden while the
        // lytTools2 overlay shows. A touch on the video hides the overlay.
        assertEquals(View.GONE, activity.findViewById(R.id.galChannelList).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.lytInformation).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.lytTools2).getVisibility());
        // MotionEvent.obtain(downTime 0, eventTime 0, ACTION_DOWN, x 1, y 1, metaState 0) gives a
        // single press inside the video.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, player.findViewById(R.id.lytTools2).getVisibility());

        // A player error shows the dialog, whose button pauses and resets
        player.findViewById(R.id.btnPlay2).performClick();
        // The assertion below shows that this what/extra pair leads to the timeout message and the
        // error button text.
        fragment.onError(null, 1, -110);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.VideoView_error_text_timeout),
                shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.VideoView_error_button),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Pressing the dialog's button must leave the video paused, with btnPlay2 shown again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnPlay2).getVisibility());

        // A destroyed player leaves the shared guide loader
        controller.pause().stop().destroy();
        // EpgLoader's static instance outlives the activity. After destroy its listener must be
        // null, so the loader no longer holds the destroyed player.
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getStaticField(EpgLoader.class, "instance"), "listener"));
    }

    @Test
    public void guideShowsStatusesAndIsTakenFromTheDatabaseWhileItCoversNow() throws Exception {
        ActivityController<ChannelsActivity> controller = openChannels("TV");
        ChannelsActivity activity = controller.get();
        View player = current(activity).getView();
        // The wait lets the guide load, and its saved record is edited further down.
        waitFor(() -> text(player, R.id.tvProgramName).length() > 0);
        // The channel id is read while the live player is showing, before the guide screen
        // replaces it.
        int channelId = ChannelsActivity.currentChannel.id;
        activity.findViewById(R.id.btnEPG).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = current(activity).getView().findViewById(R.id.lstEPG);
        ListAdapter rows = list.getAdapter();
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        long now = System.currentTimeMillis();
        // Each row's icon follows the current time. Before the start it is ic_time. From the start
        // until start plus duration seconds it is ic_speaker with the epg_not_archive text. After
        // that it is ic_check. A row starting 10:00 with duration 1800 at 10:20 gets ic_speaker.
        for (int i = 0; i < rows.getCount(); i++) {
            ProgramEntry entry = (ProgramEntry) rows.getItem(i);
            View row = rows.getView(i, null, list);
            long start = format.parse(entry.start).getTime();
            int icon = now < start ? R.drawable.ic_time
                    : now < start + entry.duration * 1000 ? R.drawable.ic_speaker : R.drawable.ic_check;
            ImageView status = row.findViewById(R.id.imgStatus);
            assertEquals(entry.title, icon, shadowOf(status.getDrawable()).getCreatedFromResId());
            if (icon == R.drawable.ic_speaker) {
                assertEquals(activity.getString(R.string.epg_not_archive), text(row, R.id.txtStatus));
            }
        }

        // A saved guide that covers now is shown without a request
        EpgRecord record = new EpgDatabase().getRecord(channelId);
        assertNotNull(record);
        JSONObject json = new JSONObject(record.json);
        json.getJSONArray("channels").getJSONObject(0).getJSONArray("program").getJSONObject(0).put("name", "ذخیره");
        record.json = json.toString();
        new EpgDatabase().saveRecord(record);
        // Going to the player and back rebuilds the guide. Because no wait follows, the edited
        // name must come from the saved record, which covers now.
        activity.findViewById(R.id.btnPlayer).performClick();
        activity.findViewById(R.id.btnEPG).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof EpgFragment);
        ListView cached = current(activity).getView().findViewById(R.id.lstEPG);
        assertEquals("ذخیره", text(cached.getAdapter().getView(0, null, cached), R.id.txtName));

        // A programme from this hour yesterday is archived
        ProgramEntry yesterday = new ProgramEntry();
        // 24 * 3600 * 1000 ms is one day, so the start falls at this hour yesterday. With 1800 s
        // of duration it has long ended, and its status is epg_archived.
        yesterday.start = format.format(new Date(now - 24 * 3600 * 1000L));
        yesterday.duration = 1800;
        ArrayList one = new ArrayList();
        one.add(yesterday);
        assertEquals(activity.getString(R.string.epg_archived),
                text(new EpgAdapter(activity, one).getView(0, null, cached), R.id.txtStatus));

        // A guide answer without the channel begins a record of no channel, with no times
        EpgManager.parseEpg(new JSONObject("{\"channels\":[]}"), ChannelsActivity.currentChannel);
        // parseEpg is static, yet its result is read through the manager instance's record: id 0
        // and a null start.
        assertEquals(0, EpgManager.getInstance(activity).getRecord().id);
        assertNull(EpgManager.getInstance(activity).getRecord().start);

        // A destroyed guide leaves the shared loader, and the activity with it
        controller.pause().stop().destroy();
        Object loader = ReflectionHelpers.getStaticField(EpgLoader.class, "instance");
        assertNull(ReflectionHelpers.getField(loader, "listener"));
        // Both the listener and the activity of the shared loader must be cleared, or the loader
        // would keep the destroyed screen.
        assertNull(ReflectionHelpers.getField(loader, "activity"));
    }

    @Test
    public void backReturnsToTheLauncher() throws Exception {
        ChannelsActivity activity = openChannels("TV").get();
        // The host doesn't carry out up navigation: the parent it goes to comes from the manifest
        assertEquals(MainActivity.class.getName(),
                NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
        // Back must end with slide_in_right as the pending enter animation.
        activity.onBackPressed();
        assertEquals(R.anim.slide_in_right, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void failedOrEmptyChannelAnswerTellsTheUser() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) tv.ir.easymedia.iranseda.ErrorHelper.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network, the screen's own request fails during setup and the toast shows before
        // any answer is given.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ChannelsActivity activity = Robolectric.buildActivity(ChannelsActivity.class,
                new Intent().putExtra("channel_type", "TV")).setup().get();
        String error = activity.getString(R.string.msg_server_unreachable);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A null answer and an answer with an empty channels array each show the same
        // unreachable-server toast. No fragment is placed in the container.
        new ChannelListener(activity).onResponse(null);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        new ChannelListener(activity).onResponse(new JSONObject("{\"channels\":[]}"));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(null, current(activity));
    }
}
