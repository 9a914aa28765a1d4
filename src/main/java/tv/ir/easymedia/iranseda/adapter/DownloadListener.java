/*
 * Callbacks raised by download rows. onStopClick takes no item, unlike the play and start
 * callbacks.
 */
package tv.ir.easymedia.iranseda.adapter;

import tv.ir.easymedia.iranseda.epg.DownloadItem;

public interface DownloadListener {
    public void onPlayClick(final DownloadItem downloadItem);

    public void onStartClick(final DownloadItem downloadItem);

    public void onStopClick();
}
