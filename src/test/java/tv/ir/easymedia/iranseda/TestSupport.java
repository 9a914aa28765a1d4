package tv.ir.easymedia.iranseda;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

import org.robolectric.util.ReflectionHelpers;

import stubs.CatalogueServer;
import tv.ir.easymedia.iranseda.epg.ChannelRepository;

/**
 * What the tests share: the server stand-in, waiting for the app's background work, and the
 * device's part of a SurfaceView.
 */
public final class TestSupport {

    /**
     * Starts the server and drops the app's singletons, which outlive a test in the sandbox.
     */
    public static void setUp() {
        CatalogueServer.start();
        ReflectionHelpers.setStaticField(ChannelRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
    }

    /**
     * Runs the main looper until the condition holds: requests and downloads run on real threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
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
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(((SurfaceView) view).getHolder());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
