/*
 * Forwards a tap on an archive row's thumbnail to the adapter's ArchiveListener, passing the
 * ArchiveItem captured when this listener was created.
 */
package tv.ir.easymedia.iranseda.adapter;

import android.view.View;

import tv.ir.easymedia.iranseda.epg.ArchiveItem;

final class ThumbnailClickListener implements View.OnClickListener {

    final ArchiveItem item;
    final ArchiveAdapter adapter;

    ThumbnailClickListener(final ArchiveAdapter adapter, final ArchiveItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.listener.onItemClick(this.item);
    }

}
