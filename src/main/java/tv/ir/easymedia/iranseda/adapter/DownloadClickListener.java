/*
 * Forwards a tap on an archive row's download button to the adapter's ArchiveListener, passing the
 * ArchiveItem the row was bound with.
 */
package tv.ir.easymedia.iranseda.adapter;

import android.view.View;

import tv.ir.easymedia.iranseda.epg.ArchiveItem;

final class DownloadClickListener implements View.OnClickListener {

    final ArchiveItem item;
    final ArchiveAdapter adapter;

    DownloadClickListener(final ArchiveAdapter adapter, final ArchiveItem archiveItem) {
        this.adapter = adapter;
        item = archiveItem;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.listener.onDownloadClick(this.item);
    }

}
