package tv.ir.easymedia.iranseda;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.CatalogueServer;
import tv.ir.easymedia.iranseda.activity.ChannelsActivity;
import tv.ir.easymedia.iranseda.archive.LiveChannelFragment;
import tv.ir.easymedia.iranseda.epg.ChannelRepository;

/**
 * What the tests share: the server stand-in, waiting for the app's background work, and the
 * device's part of a SurfaceView.
 */
public final class TestSupport {

    /**
     * Starts the server, sets the device's clock (the host's starts in 1970) and drops the app's
     * singletons, which outlive a test in the sandbox.
     */
    public static void setUp() {
        // Start the server before anything below, since later steps in a test send requests to it.
        CatalogueServer.start();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ReflectionHelpers.setStaticField(ChannelRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
    }

    /**
     * Opens the channels screen of that type ("TV" or "Radio") and waits for its live player.
     */
    public static ActivityController<ChannelsActivity> openChannels(String type) throws Exception {
        final ActivityController<ChannelsActivity> controller =
                Robolectric.buildActivity(ChannelsActivity.class, new Intent().putExtra("channel_type", type)).setup();
        // The channel list arrives over a real thread, so setup() alone can return with the
        // container still empty.
        waitFor(() -> current(controller.get()) instanceof LiveChannelFragment);
        return controller;
    }

    /**
     * The fragment the channels screen shows: the live player, the guide or the archive.
     */
    public static Fragment current(ChannelsActivity activity) {
        // Null when no fragment was ever added, as after a failed channel answer.
        return activity.getSupportFragmentManager().findFragmentById(R.id.lytFragmentContainer);
    }

    /**
     * Runs the main looper until the condition holds: requests and downloads run on real threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fifteen seconds at most, so a condition that never holds fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idle first so callbacks the background threads posted run before the condition reads
            // their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition that holds on the last pass still
            // passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Makes the surfaces of the SurfaceViews under the view, as the device would.
     */
    public static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            // Only callbacks registered by now are told, each with the view's own holder.
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(((SurfaceView) view).getHolder());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
        // Lets work the callbacks posted run before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
