/*
 * Gives the app's screens a way to flip between portrait and landscape.
 */
package tv.ir.easymedia.iranseda.activity;

import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends FragmentActivity {

    final void toggleOrientation() {
        // Any requested orientation other than landscape, unspecified included, switches to
        // landscape.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
