package ir.ralletro.download;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

import ir.ralletro.net.CallbackRegistry;
import tv.ir.easymedia.iranseda.ErrorHelper;
import tv.ir.easymedia.iranseda.epg.ArchiveItem;
import tv.ir.easymedia.iranseda.epg.DownloadItem;
import tv.ir.easymedia.iranseda.epg.data.ChannelListProvider;

/**
 * Downloads the queued recordings one at a time in the background. A download's status is 0
 * queued, 1 downloading, 2 failed, 3 stopped, 4 canceled or 5 finished.
 */
public final class DownloadService {

    /**
     * Created eagerly. Every caller shares this one instance, and through it the single task
     * field.
     */
    private static DownloadService instance = new DownloadService();

    /**
     * Non-null only while a download runs. It is package-private so DownloadTask can clear it when
     * the download ends.
     */
    DownloadTask task;

    public static DownloadService getInstance() {
        return instance;
    }

    /**
     * Queues the item's recording, unless it has a download already, and starts. A failed,
     * stopped or canceled download is queued again.
     */
    public final void enqueue(final ArchiveItem item) {
        ChannelListProvider provider = new ChannelListProvider();
        // The program id is looked up first so that each recording has at most one download row.
        DownloadItem existing = provider.findByProgramId(item.id);
        if (existing == null) {
            DownloadItem download = new DownloadItem();
            download.programId = item.id;
            download.title = item.title;
            download.channelName = item.channelName;
            download.startTime = item.startTime;
            download.endTime = item.endTime;
            download.duration = String.valueOf(item.duration);
            download.thumbnail = item.thumbnail;
            download.downloadUrl = item.download;
            download.streamUrl = item.mediaPath;
            // The file is named after the last path segment of the download URL, inside the app's
            // downloads folder.
            download.filePath = new File(ErrorHelper.getDownloadDirectory(),
                    Uri.parse(item.download).getLastPathSegment()).getPath();
            // The id stays 0, so save() inserts the row and assigns its id.
            download.status = 0;
            provider.save(download);
            CallbackRegistry.getInstance().notifyListeners(0);
        } else if (existing.status > 1 && existing.status < 5) {
            restart(existing);
        }
        start();
    }

    /**
     * Starts the first queued download, or one left downloading when the app ended, unless one is
     * running.
     */
    public final void start() {
        // Only one download runs at a time.
        if (task != null) {
            return;
        }
        for (Object item : new ChannelListProvider().load()) {
            // Rows are scanned in id order. Status 1 with no running task means the app ended
            // mid-download. It restarts from the beginning, because the task rewrites the file.
            if (((DownloadItem) item).status == 0 || ((DownloadItem) item).status == 1) {
                task = new DownloadTask((DownloadItem) item);
                // The shared pool is used so the download does not wait behind other AsyncTasks on
                // the serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
        }
    }

    /**
     * Stops the running download; its status becomes 3.
     */
    public final void stop() {
        if (task != null) {
            // The task checks the flag only between reads, so it ends after the current read.
            task.stopped = true;
        }
    }

    /**
     * Queues a stopped or failed download again and starts.
     */
    public final void restart(final DownloadItem item) {
        // The first queued row by id starts next, which may not be this item.
        item.status = 0;
        new ChannelListProvider().save(item);
        start();
    }
}
