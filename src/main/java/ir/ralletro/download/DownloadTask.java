/*
 * Runs one download on a pool thread: doInBackground writes the body to the item's file and saves
 * its status through ChannelListProvider, while onProgressUpdate and onPostExecute run on the main
 * thread to notify listeners. onPostExecute clears DownloadService's task before calling start(),
 * so the service can pick the next queued item; if it were still set, start() would return at
 * once.
 */
package ir.ralletro.download;

import android.os.AsyncTask;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import ir.ralletro.net.CallbackRegistry;
import tv.ir.easymedia.iranseda.epg.DownloadItem;
import tv.ir.easymedia.iranseda.epg.data.ChannelListProvider;

/**
 * Downloads one recording to its file, saving its status and size, and tells CallbackRegistry's
 * listeners on the main thread: 1 about once a second while it runs, then 2 failed, 3 stopped or
 * 4 finished.
 */
final class DownloadTask extends AsyncTask<Void, Integer, Integer> {

    private final DownloadItem item;
    /**
     * Set by DownloadService.stop() from another thread; volatile so the read loop sees it at its
     * next check.
     */
    volatile boolean stopped;

    DownloadTask(final DownloadItem item) {
        this.item = item;
    }

    @Override
    protected Integer doInBackground(final Void... params) {
        ChannelListProvider provider = new ChannelListProvider();
        try {
            final HttpURLConnection c = (HttpURLConnection) new URL(item.downloadUrl).openConnection();
            // Any answer but 200 marks the download failed without opening the file.
            if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                item.status = 1;
                // getContentLength() is -1 when the server sends no length.
                item.sizeBytes = c.getContentLength();
                provider.save(item);
                publishProgress(1);

                InputStream is = c.getInputStream();
                // Opening without append starts the file over, so a restarted download writes from
                // the first byte.
                FileOutputStream fos = new FileOutputStream(item.getFile());
                final byte[] buffer = new byte[8192];
                int readBytes = 0;
                long lastTimePublished = new Date().getTime();
                // The stop flag is checked before each read, so a stop ends the loop with
                // readBytes still holding the last chunk's count rather than -1.
                while (!stopped && (readBytes = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, readBytes);
                    final long now = new Date().getTime();
                    // Limits progress events to one a second, however small the chunks are.
                    if (now - lastTimePublished > 1000) {
                        publishProgress(1);
                        lastTimePublished = now;
                    }
                }
                fos.close();
                is.close();
                // Only reaching end of stream counts as finished (5); leaving on the stop flag
                // gives 3.
                item.status = readBytes == -1 ? 5 : 3;
            } else {
                item.status = 2;
            }
        } catch (IOException e) {
            Log.e("Download_Task", e.getMessage(), e);
            // A network or file error saves status 2.
            item.status = 2;
        }
        provider.save(item);
        return item.status;
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        CallbackRegistry.getInstance().notifyListeners(values[0]);
    }

    @Override
    protected void onPostExecute(final Integer status) {
        DownloadService.getInstance().task = null;
        // Service status 5 becomes listener code 4, finished; 2 and 3 pass unchanged.
        CallbackRegistry.getInstance().notifyListeners(status == 5 ? 4 : status);
        DownloadService.getInstance().start();
    }
}
