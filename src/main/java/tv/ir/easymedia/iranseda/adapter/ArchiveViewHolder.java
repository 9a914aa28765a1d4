/*
 * Caches the row_archive child views so that ArchiveAdapter looks them up once per inflated row.
 * The holder is stored as the row's tag and keeps a reference to the adapter that created it.
 */
package tv.ir.easymedia.iranseda.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ArchiveViewHolder {

    final ArchiveAdapter adapter;
    public ImageView thumbnail;
    public TextView timeText;
    public TextView sizeText;
    public ImageView downloadStatusIcon;
    public TextView downloadStatusText;
    public ImageView downloadButton;
    public ProgressBar progressBar;
    public TextView progressText;
    public FrameLayout progressLayout;

    ArchiveViewHolder(final ArchiveAdapter archiveAdapter) {
        adapter = archiveAdapter;
    }

}
