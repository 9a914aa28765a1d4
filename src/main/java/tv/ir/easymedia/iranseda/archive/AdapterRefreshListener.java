package tv.ir.easymedia.iranseda.archive;

import ir.ralletro.download.DownloadListener;

/**
 * Listener to receive notifications on download source changes and forwards them to outer
 */
final class AdapterRefreshListener implements DownloadListener {
    final ArchiveFragment archiveFragment;

    /**
     * Initializes new AdapterRefreshListener
     *
     * @param inOuter Notification receiver
     */
    AdapterRefreshListener(ArchiveFragment inOuter) {
        archiveFragment = inOuter;
    }

    @Override
    public final void onDataChanged(int id, Object data) {
        // Force adapter to redraw; no adapter exists before the first search
        if (archiveFragment.archiveAdapter != null) {
            archiveFragment.archiveAdapter.notifyDataSetChanged();
        }
    }
}
