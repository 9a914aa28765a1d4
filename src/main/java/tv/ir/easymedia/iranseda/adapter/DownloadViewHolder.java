/*
 * Caches the row_download child views so that DownloadAdapter finds them once per inflated row.
 * The holder is stored as the row's tag with a reference to its adapter.
 */
package tv.ir.easymedia.iranseda.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class DownloadViewHolder {

    public TextView title;
    public TextView statusText;
    public ImageView favoriteIcon;
    public ImageView playButton;
    public ImageView startButton;
    public ImageView stopButton;
    public ProgressBar progressBar;
    final DownloadAdapter adapter;

    DownloadViewHolder(final DownloadAdapter downloadAdapter) {
        adapter = downloadAdapter;
    }

}
