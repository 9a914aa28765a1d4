/*
 * Refreshes DownloadActivity's list from the downloads table on every download event, whatever its
 * code and data.
 */
package tv.ir.easymedia.iranseda.activity;

import ir.ralletro.download.DownloadListener;
import tv.ir.easymedia.iranseda.epg.data.ChannelListProvider;

/**
 * Reloads the download list of the activity when a download changes.
 */
final class DownloadProgressListener implements DownloadListener {

    final DownloadActivity activity;

    DownloadProgressListener(final DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDataChanged(int id, Object data) {
        // Clearing before adding keeps rows from doubling; the adapter is told only after the list
        // is whole.
        activity.downloadItems.clear();
        activity.downloadItems.addAll(new ChannelListProvider().load());
        activity.downloadAdapter.notifyDataSetChanged();
    }
}
