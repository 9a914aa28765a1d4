/*
 * Forwards a tap on a download row's stop button to the adapter's DownloadListener by calling
 * onStopClick, which takes no item argument.
 */
package tv.ir.easymedia.iranseda.adapter;

import android.view.View;

import tv.ir.easymedia.iranseda.epg.DownloadItem;

final class StopClickListener implements View.OnClickListener {

    final DownloadItem item;
    final DownloadAdapter adapter;

    StopClickListener(final DownloadAdapter adapter, final DownloadItem downloadItem) {
        this.adapter = adapter;
        this.item = downloadItem;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.listener.onStopClick();
    }

}
