/*
 * Checks app-wide services against the local catalogue server. These are the update downloader
 * with its progress callbacks, the XML request and the backup channels screen built from its
 * answer, the crash handler that logs and then hands on, and JSON requests with a progress dialog
 * and a no-network failure. Work that runs on other threads is awaited with TestSupport.waitFor,
 * which idles the main looper between checks of a condition.
 */
package tv.ir.easymedia.iranseda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.ir.easymedia.iranseda.TestSupport.waitFor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Document;

import ir.ralletro.download.DownloadListener;
import ir.ralletro.error.NetworkException;
import ir.ralletro.net.AppUpdater;
import ir.ralletro.net.CallbackRegistry;
import ir.ralletro.net.RequestListener;
import ir.ralletro.net.ServerRequest;
import ir.ralletro.net.XmlRequest;
import stubs.CatalogueServer;
import tv.ir.easymedia.iranseda.App;
import tv.ir.easymedia.iranseda.AppPreferences;
import tv.ir.easymedia.iranseda.CrashLogger;
import tv.ir.easymedia.iranseda.ErrorHelper;
import tv.ir.easymedia.iranseda.R;
import tv.ir.easymedia.iranseda.TestSupport;
import tv.ir.easymedia.iranseda.archive.VideoViewFragment;
import tv.ir.easymedia.iranseda.epg.Channel;
import tv.ir.easymedia.iranseda.epg.ChannelRepository;
import tv.ir.easymedia.iranseda.epg.ChannelType;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    /**
     * Runs before each test, so each one starts with the server running, a current device clock
     * and fresh repository and preferences singletons.
     */
    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void appUpdateDownloadsTheFileAndReportsProgressAndErrors() throws Exception {
        // Codes are recorded in arrival order, together with the progress text read at each event,
        // so progress.get(0) is the text seen at the first event.
        final List<Integer> events = new ArrayList<Integer>();
        final List<String> progress = new ArrayList<String>();
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onDataChanged(int id, Object data) {
                events.add(id);
                progress.add(AppUpdater.getProgressText());
            }
        };
        // One listener is registered under codes 1, 2 and 4. The assertions below expect 1 during
        // the download, 4 once it completes and 2 when the second URL fails.
        for (int code : new int[] {1, 2, 4}) {
            CallbackRegistry.getInstance().addListener(code, listener);
        }
        // The first programme of channel 1 today: 7200 s, so 360 KB, whole over a partial file left before
        Files.write(ErrorHelper.getDownloadFile().toPath(), new byte[1000]);
        // The file name is epochDay*10000 + 100, which in the id scheme checked in ArchiveTest
        // means channel 1 with 00 as the last two digits. For epoch day 20000 it is 200000100.mp4.
        AppUpdater.startUpdate(CatalogueServer.BASE + "/media/" + (LocalDate.now().toEpochDay() * 10000 + 100) + ".mp4");
        // 4 is told before the file is renamed; a finished task has renamed it and takes the next update
        waitFor(() -> events.contains(4) && ((AppUpdater) ReflectionHelpers.getStaticField(AppUpdater.class, "instance"))
                .getStatus() == AsyncTask.Status.FINISHED);
        // Equality with 368640 bytes shows that neither the 1000 leftover bytes nor a short copy
        // ended up in the APK file.
        assertEquals(360 * 1024, ErrorHelper.getApkFile().length());
        assertTrue(events.contains(1));
        // The first progress text must end in a space, digits and a percent sign, such as "...
        // 42%". It is also the assertion message, so a failure shows it.
        assertTrue(progress.get(0), progress.get(0).matches(".* \\d+%"));
        assertEquals(ErrorHelper.getContext().getString(R.string.msg_app_download_complete), ShadowToast.getTextOfLatestToast());

        // This update starts only after the first task is FINISHED, and it asks for a media file
        // that this test expects to fail. The wait ends only once code 2 arrives.
        AppUpdater.startUpdate(CatalogueServer.BASE + "/media/1.mp4");
        waitFor(() -> events.contains(2));
        // TestSupport.setUp resets only ChannelRepository and AppPreferences, not
        // CallbackRegistry, so the listener is taken off here by hand.
        for (int code : new int[] {1, 2, 4}) {
            CallbackRegistry.getInstance().removeListener(code, listener);
        }
    }

    @Test
    public void xmlRequestParsesTheDocumentAndTheBackupScreenLoadsItsChannels() throws Exception {
        final List<String> calls = new ArrayList<String>();
        final Document[] answer = new Document[1];
        // onStart and onFinish are logged by the listener and the parsed Document by the lambda.
        // The order assertion then shows that the response arrives between start and finish.
        XmlRequest.sendXmlRequest(new RequestListener() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        }, CatalogueServer.BASE + "/channels.xml", xml -> {
            calls.add("response");
            answer[0] = xml;
        });
        waitFor(() -> calls.contains("finish"));
        assertEquals("[start, response, finish]", calls.toString());
        // The five channel elements are split by the backup screen below into three TV and two
        // radio channels.
        assertEquals(5, answer[0].getElementsByTagName("channel").getLength());

        // The backup screen, its own request kept off by having no network
        ConnectivityManager connectivity = (ConnectivityManager) ErrorHelper.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the repository is filled only by the onResponse call below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Index 4 is past the three TV channels. The 1-240p assertion below shows that such a
        // saved index ends on the first TV channel.
        AppPreferences.getInstance().setChannelNumber(4); // a radio list's index, past the TV list
        ChannelsActivity_Backup backup = Robolectric.buildActivity(ChannelsActivity_Backup.class,
                new Intent().putExtra("channel_type", "TV")).setup().get();
        // The parsed document is handed straight to the listener, and the looper is idled so that
        // work it posts to the main thread runs before the checks.
        new XmlChannelListener(backup).onResponse(answer[0]);
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList tv = ChannelRepository.getInstance(backup).getChannels(ChannelType.TV);
        assertEquals(3, tv.size());
        assertEquals("شبکه یک", ((Channel) tv.get(0)).title);
        assertEquals(2, ((Channel) tv.get(0)).streams.size());
        assertEquals(2, ChannelRepository.getInstance(backup).getChannels(ChannelType.RADIO).size());
        VideoViewFragment player = (VideoViewFragment) backup.getSupportFragmentManager()
                .findFragmentById(R.id.lytFragmentContainer);
        assertEquals("rtmp://127.0.0.1/live/1-240p", player.getSourceUrl());
        // A screen started in landscape, as after a full-screen request, shows the player too
        ActivityController<ChannelsActivity_Backup> landscape = Robolectric.buildActivity(
                ChannelsActivity_Backup.class, new Intent().putExtra("channel_type", "TV")).create();
        // Landscape is requested after create but before start, so the screen's later start-up
        // steps already see that request.
        landscape.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        landscape.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(landscape.get().getSupportFragmentManager().findFragmentById(R.id.lytFragmentContainer)
                instanceof VideoViewFragment);

        // Clears earlier toasts, so the check below sees only the one caused by the null document.
        ShadowToast.reset();
        // A null document must end in the unreachable-server toast rather than an exception.
        new XmlChannelListener(backup).onResponse(null);
        assertEquals(backup.getString(R.string.msg_server_unreachable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void crashIsLoggedThenPassedOn() throws Exception {
        // App startup has already installed a CrashLogger as the default handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashLogger);
        final Throwable[] passedOn = new Throwable[1];
        // A recording handler is installed first. Running App.onCreate again then puts a
        // CrashLogger in front of it, and assertSame below shows the same throwable is handed on
        // after logging.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn[0] = ex);
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // The log is logcat.txt in the log directory. It holds the message first, then a stack
        // trace that contains this test's method name, then a dashed separator line.
        String log = new String(Files.readAllBytes(new File(ErrorHelper.getLogDirectory(), "logcat.txt").toPath()));
        assertTrue(log.startsWith("boom\n"));
        assertTrue(log.contains("crashIsLoggedThenPassedOn"));
        assertTrue(log.endsWith("-----------------------------\n"));
        assertSame(crash, passedOn[0]);
    }

    @Test
    public void requestShowsProgressWhileItRunsAndFailsWithNoNetwork() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final JSONObject[] answer = new JSONObject[1];
        // App.createProgressHandler ties the request to a progress dialog on this activity. The
        // dialog is read as the latest one shown right after sending.
        ServerRequest.sendRequest(App.createProgressHandler(activity), CatalogueServer.BASE + "/channels",
                json -> answer[0] = json);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A second request before the first ends: each listener hears its own finish
        final List<String> second = new ArrayList<String>();
        // The second request is sent while the first is still running. Its own listener must see
        // start, response and finish in that order.
        ServerRequest.sendRequest(new RequestListener() {
            @Override
            public void onStart() {
                second.add("start");
            }

            @Override
            public void onFinish() {
                second.add("finish");
            }
        }, CatalogueServer.BASE + "/epg?ch=1", json -> second.add("response"));
        // Both requests must have ended, and by then the first request's dialog must be closed
        // even though the second used a different listener.
        waitFor(() -> answer[0] != null && second.contains("finish"));
        assertEquals(5, answer[0].getJSONArray("channels").length());
        assertFalse(dialog.isShowing());
        assertEquals("[start, response, finish]", second.toString());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, sendRequest throws NetworkException before its callback runs.
        // That is why answer[0] still holds the five channels from the earlier request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            ServerRequest.sendRequest(null, CatalogueServer.BASE + "/channels", json -> answer[0] = null);
            throw new AssertionError("no NetworkException");
        } catch (NetworkException expected) {
            assertEquals(5, answer[0].getJSONArray("channels").length());
        }
    }
}
