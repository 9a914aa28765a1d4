/*
 * Downloads an app package in the background, resuming from the partial file's length when the
 * server honours a range request, and renames it to the package file once complete. startUpdate
 * never starts a second task while one is pending or running. The shared totalSize lets
 * getProgressText work out a percentage from the file's on-disk length. Results reach
 * CallbackRegistry listeners as event codes on the UI thread: 1 for periodic progress, 2 for
 * failure and 4 for completion, which also shows a toast.
 */
package ir.ralletro.net;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import tv.ir.easymedia.iranseda.R;
import tv.ir.easymedia.iranseda.ErrorHelper;
import tv.ir.easymedia.iranseda.util.Utils;

public final class AppUpdater extends AsyncTask<Void, Integer, Integer> {

    /**
     * Expected full size in bytes, set once the server answers; while it stays 0, getProgressText
     * shows no percentage.
     */
    public static long totalSize = 0;
    private static AppUpdater instance;
    private static String url;

    public static String getProgressText() {
        int value = 0;
        if (totalSize > 0) {
            final File appFile = ErrorHelper.getDownloadFile();
            // Whole percent, truncated: 2,500,000 of 10,000,000 bytes gives 25, and 9,990,000
            // gives 99.
            value = (int) (appFile.length() / (float) totalSize * 100.0);
        }
        String progressText;
        if (value == 0) {
            progressText = Utils.getString(R.string.app_updating);
        } else {
            progressText = Utils.getString(R.string.app_updating) + " " + value + "%";
        }
        return progressText;
    }

    public static void startUpdate(final String url) {
        AppUpdater.url = url;
        // A new task starts only when none exists or the last one finished; otherwise the call
        // only replaces the stored URL.
        if (instance == null || instance.getStatus() == Status.FINISHED) {
            instance = new AppUpdater();
            instance.execute();
        }
    }

    /**
     * Returns 1 on success, -1 on an I/O error and null when the server answers with neither 200
     * nor 206; each failure also publishes event 2.
     */
    private Integer downloadFile() {
        try {
            final File appFile = ErrorHelper.getDownloadFile();
            final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("GET");
            c.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) "
                            + "Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");
            if (appFile.length() > 0) {
                // Asks only for the bytes after those already on disk, so a 4,000-byte file
                // requests bytes=4000-.
                c.setRequestProperty("Range", "bytes=" + appFile.length() + "-");
            }
            c.connect();
            // 206 sends the rest of a partial file; 200 sends the whole file, which replaces it
            final boolean partial = c.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            if (partial || c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // For 206 the content length covers only the remainder, so the bytes on disk are
                // added: 4,000 kept plus 6,000 sent gives 10,000.
                totalSize = c.getContentLength() + (partial ? appFile.length() : 0);

                //this will be used to write the downloaded data into the file we created
                InputStream is = c.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                // Appends for a 206 reply and truncates for a 200 reply, so the file matches what
                // the server sends.
                FileOutputStream fos = new FileOutputStream(appFile, partial);

                final byte[] buffer = new byte[512];
                int readBytes;
                long lastTimePublished = new Date().getTime();
                while ((readBytes = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, readBytes);
                    final long now = new Date().getTime();
                    // Publishes at most about once a second, so the UI thread is not called for
                    // every 512-byte chunk.
                    if (now - lastTimePublished > 1000) {
                        publishProgress(1);
                        lastTimePublished = now;
                    }
                }
                publishProgress(4);
                fos.flush();
                fos.close();
                is.close();
                // Only a fully read stream gets here, so the package file appears only after the
                // whole download has finished.
                ErrorHelper.getDownloadFile().renameTo(ErrorHelper.getApkFile());
            } else {
                publishProgress(2);
                return null;
            }
        } catch (IOException e) {
            Log.e("App_Updater", e.getMessage(), e.fillInStackTrace());
            publishProgress(2);
            return -1;
        }
        return 1;
    }

    @Override
    protected Integer doInBackground(final Void... params) {
        return downloadFile();
    }

    @Override
    protected void onPostExecute(final Integer isOk) {
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        // Maps published codes to listener events on the UI thread; codes other than 0, 1, 2 and 4
        // are ignored.
        switch(values[0]) {
            case 0:
                CallbackRegistry.getInstance().notifyListeners(0);
                break;
            case 1:
                CallbackRegistry.getInstance().notifyListeners(1);
                break;
            case 2:
                CallbackRegistry.getInstance().notifyListeners(2);
                break;
            case 4:
                Toast.makeText(ErrorHelper.getContext(), Utils.getString(R.string.msg_app_download_complete),
                        Toast.LENGTH_LONG).show();
                CallbackRegistry.getInstance().notifyListeners(4);
                break;
        }
    }
}
