/*
 * Holds one app-wide progress dialog and sets up error handling when the process starts.
 * showProgress creates the dialog only when none exists, and dismissProgress clears the field, so
 * overlapping show calls yield a single dialog.
 */
package tv.ir.easymedia.iranseda;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;

import ir.ralletro.net.RequestListener;

import tv.ir.easymedia.iranseda.util.Utils;

public class App extends Application {
    private static ProgressDialog progressDialog;

    public static RequestListener createProgressHandler(final Activity activity) {
        return new ActivityProgressHandler(activity);
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void showProgress(final Context context) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(context, "", Utils.getString(R.string.please_wait));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ErrorHelper.init(getApplicationContext());

        // CrashLogger is built before it is installed, so it captures the prior default handler to
        // delegate to.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogger(this));
    }

}
