package tv.ir.easymedia.iranseda.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

import ir.ralletro.download.DownloadService;
import tv.ir.easymedia.iranseda.adapter.DownloadListener;
import tv.ir.easymedia.iranseda.epg.DownloadItem;

/**
 * Carries out the buttons of a download row: play opens the finished file in the device's player,
 * start downloads it again, stop stops the running download.
 */
final class DownloadItemListener implements DownloadListener {

    final DownloadActivity activity;

    DownloadItemListener(final DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPlayClick(final DownloadItem downloadItem) {
        File file = downloadItem.getFile();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The type comes from the file name's extension. For an unknown extension it is null and
        // the intent has no type.
        intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(file.getName())));
        // With no app for that type, startActivity throws ActivityNotFoundException.
        activity.startActivity(intent);
    }

    @Override
    public final void onStartClick(final DownloadItem downloadItem) {
        // The item is queued. It starts at once only when no other download is running.
        DownloadService.getInstance().restart(downloadItem);
    }

    @Override
    public final void onStopClick() {
        // This stops whichever download is running, not necessarily this row's.
        DownloadService.getInstance().stop();
    }
}
