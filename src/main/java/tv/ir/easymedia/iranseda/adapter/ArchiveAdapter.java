/*
 * Binds ArchiveItem entries to row_archive rows in a list. For each row it fills in the time span
 * and size, and looks up any download that matches the item's id to decide which status, progress
 * or button views are visible. It also loads the thumbnail with Picasso. Taps reach the
 * ArchiveListener given at construction through small listener objects: the thumbnail goes to
 * onItemClick and the download button to onDownloadClick, while the progress area opens
 * DownloadActivity.
 */
package tv.ir.easymedia.iranseda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import tv.ir.easymedia.iranseda.R;
import tv.ir.easymedia.iranseda.epg.ArchiveItem;
import tv.ir.easymedia.iranseda.epg.DownloadItem;
import tv.ir.easymedia.iranseda.epg.data.ChannelListProvider;
import tv.ir.easymedia.iranseda.util.Utils;

public final class ArchiveAdapter extends ArrayAdapter {

    /**
     * This is the same list handed to ArrayAdapter. getView reads it by position, so every element
     * must be an ArchiveItem.
     */
    private final List items;
    /**
     * Package-private so the row click listeners can reach the callbacks.
     */
    ArchiveListener listener;

    public ArchiveAdapter(Context context, List items, ArchiveListener archiveListener) {
        super(context, R.layout.row_archive, items);

        this.items = items;
        listener = archiveListener;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup group) {
        ArchiveViewHolder archiveViewHolder;

        // A new row is inflated and its child views are looked up once into a holder kept in the
        // view's tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.row_archive, group, false
            );

            archiveViewHolder = new ArchiveViewHolder(this);
            archiveViewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.imgThumbnail);
            archiveViewHolder.timeText = (TextView) convertView.findViewById(R.id.txtTime);
            archiveViewHolder.sizeText = (TextView) convertView.findViewById(R.id.txtSize);
            archiveViewHolder.downloadStatusIcon = (ImageView) convertView.findViewById(R.id.imgDownloadStatus);
            archiveViewHolder.downloadStatusText = (TextView) convertView.findViewById(R.id.txtDownloadStatus);
            archiveViewHolder.downloadButton = (ImageView) convertView.findViewById(R.id.imgDownloadButton);
            archiveViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.prgDownloadProgress);
            archiveViewHolder.progressText = (TextView) convertView.findViewById(R.id.txtDownloadProgress);
            archiveViewHolder.progressLayout = (FrameLayout) convertView.findViewById(R.id.lytDownloadProgress);
            convertView.setTag(archiveViewHolder);
        } else {
            archiveViewHolder = (ArchiveViewHolder) convertView.getTag();
        }

        ArchiveItem archiveItem = (ArchiveItem) items.get(position);
        archiveViewHolder.timeText.setText(archiveItem.startTime + " - " + archiveItem.endTime);
        // The size is shown as the raw number followed by the localized common_size label.
        archiveViewHolder.sizeText.setText(archiveItem.size + " " + getContext().getString(R.string.common_size));

        // A fresh provider is created on each bind; a null result means the program has no
        // download entry.
        ChannelListProvider provider = new ChannelListProvider();
        DownloadItem downloadItem = provider.findByProgramId(archiveItem.id);

        if (null != downloadItem) {
            // The download state is read from status. 0 and 1 show progress and 5 shows as
            // downloaded; any other value shows the download button. A reused row may have hidden
            // the state views, so they are shown again first.
            archiveViewHolder.downloadStatusText.setVisibility(View.VISIBLE);
            archiveViewHolder.downloadStatusIcon.setVisibility(View.VISIBLE);
            switch (downloadItem.status) {
                case 0:
                case 1:
                    archiveViewHolder.downloadStatusText.setText(getContext().getString(R.string.archive_downloading));
                    archiveViewHolder.downloadStatusIcon.setBackgroundResource(R.drawable.ic_downloading_archive);
                    archiveViewHolder.progressLayout.setVisibility(View.VISIBLE);
                    archiveViewHolder.downloadButton.setVisibility(View.INVISIBLE);
                    // A size of 0 KB or less shows 0% without asking the item for its percentage.
                    int progress = downloadItem.getSizeKb() > 0 ? downloadItem.getProgressPercent() : 0;
                    archiveViewHolder.progressBar.setProgress(progress);
                    archiveViewHolder.progressText.setText(progress+"%");
                    break;
                case 5:
                    archiveViewHolder.downloadStatusText.setText(getContext().getString(R.string.archive_downloaded));
                    archiveViewHolder.downloadStatusIcon.setBackgroundResource(R.drawable.ic_downloaded_archive);
                    archiveViewHolder.progressLayout.setVisibility(View.INVISIBLE);
                    archiveViewHolder.downloadButton.setVisibility(View.INVISIBLE);
                    break;
                default:
                    archiveViewHolder.downloadStatusText.setVisibility(View.GONE);
                    archiveViewHolder.downloadStatusIcon.setVisibility(View.GONE);
                    archiveViewHolder.progressLayout.setVisibility(View.INVISIBLE);
                    archiveViewHolder.downloadButton.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            // Without a download entry the row looks like the default case above: the state views
            // are removed and the download button is shown.
            archiveViewHolder.downloadStatusText.setVisibility(View.GONE);
            archiveViewHolder.downloadStatusIcon.setVisibility(View.GONE);
            archiveViewHolder.progressLayout.setVisibility(View.INVISIBLE);
            archiveViewHolder.downloadButton.setVisibility(View.VISIBLE);
        }
        // Listeners are created on every bind so that a recycled row acts on the item it now shows
        // rather than the one it showed before.
        archiveViewHolder.thumbnail.setOnClickListener(new ThumbnailClickListener(this, archiveItem));
        archiveViewHolder.downloadButton.setOnClickListener(new DownloadClickListener(this, archiveItem));
        archiveViewHolder.progressLayout.setOnClickListener(new OpenDownloadsListener(this));

        // Picasso shows the gallery icon while loading and the report icon if loading fails.
        Picasso.with(getContext())
                .load(archiveItem.thumbnail)
                .placeholder(android.R.drawable.ic_menu_gallery)
                .error(android.R.drawable.ic_menu_report_image)
                .into(archiveViewHolder.thumbnail);

        Utils.initView(convertView);

        return convertView;
    }

}
