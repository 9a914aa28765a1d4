/*
 * Forwards a tap on a download row's start button to the adapter's DownloadListener, passing the
 * DownloadItem captured when this listener was created.
 */
package tv.ir.easymedia.iranseda.adapter;

import android.view.View;

import tv.ir.easymedia.iranseda.epg.DownloadItem;

final class StartClickListener implements View.OnClickListener {

    final DownloadItem item;
    final DownloadAdapter adapter;

    StartClickListener(final DownloadAdapter adapter, final DownloadItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.listener.onStartClick(this.item);
    }

}
