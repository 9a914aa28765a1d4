package tv.ir.easymedia.iranseda;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

/**
 * Keeps the application context for the app's helpers, and names the files the app writes: the
 * crash log folder and the app update, both in the app's folder on external storage.
 */
public final class ErrorHelper {
    /**
     * This is null until init() runs, and every getter below needs it.
     */
    private static Context context;

    public static void init(final Context appContext) {
        // Pass the application context. An activity kept in this static field would stay in memory
        // after it closes.
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static String getLogDirectory() {
        // getExternalFilesDir returns null when external storage is unavailable.
        return context.getExternalFilesDir(null).getPath();
    }

    public static File getDownloadDirectory() {
        // Recordings and the app update share this folder.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * The app update while it is being downloaded; renamed to getApkFile() when complete.
     */
    public static File getDownloadFile() {
        // The suffix keeps a partial file apart from a complete update.apk.
        return new File(getDownloadDirectory(), "update.apk.part");
    }

    public static File getApkFile() {
        return new File(getDownloadDirectory(), "update.apk");
    }

    /**
     * Tells the user that the server can't be reached.
     */
    public static void showError(final Activity activity) {
        Toast.makeText(activity, R.string.msg_server_unreachable, Toast.LENGTH_LONG).show();
    }
}
