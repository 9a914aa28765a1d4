/*
 * Binds DownloadItem entries to row_download rows, showing a title, a progress bar, status text
 * and play, start or stop buttons. The status text is based on the item's status, which is
 * replaced by 6 when DownloadStore already holds the item's download id. Taps reach the
 * DownloadListener given at construction through per-row listener objects.
 */
package tv.ir.easymedia.iranseda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import tv.ir.easymedia.iranseda.R;
import tv.ir.easymedia.iranseda.epg.DownloadItem;
import tv.ir.easymedia.iranseda.epg.data.DownloadStore;
import tv.ir.easymedia.iranseda.util.Utils;

public final class DownloadAdapter extends ArrayAdapter {

    /**
     * This is the same list given to ArrayAdapter. getView reads it by position and casts each
     * element to DownloadItem.
     */
    private final List items;
    /**
     * Package-private so the play, start and stop listeners can reach the callbacks.
     */
    DownloadListener listener;

    public DownloadAdapter(Context context, List items, DownloadListener downloadListener) {
        super(context, R.layout.row_download, items);

        this.items = items;
        listener = downloadListener;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup group) {
        DownloadViewHolder viewHolder;

        // A new row is inflated once and its child views are cached in a holder stored as the tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.row_download, group, false
            );

            viewHolder = new DownloadViewHolder(this);
            viewHolder.title = (TextView) convertView.findViewById(R.id.txtDownloadTitle);
            viewHolder.statusText = (TextView) convertView.findViewById(R.id.txtDownloadStatus);
            viewHolder.favoriteIcon = (ImageView) convertView.findViewById(R.id.imgFavorite);
            viewHolder.playButton = (ImageView) convertView.findViewById(R.id.imgPlayDownloadMedia);
            viewHolder.startButton = (ImageView) convertView.findViewById(R.id.imgStartDownload);
            viewHolder.stopButton = (ImageView) convertView.findViewById(R.id.imgStopDownload);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.prgDownloadProgress);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DownloadViewHolder) convertView.getTag();
        }

        DownloadItem downloadItem = (DownloadItem) items.get(position);
        // The channel name is shown when it is non-empty; otherwise the item's title is shown.
        viewHolder.title.setText(downloadItem.channelName.length() > 0 ? downloadItem.channelName : downloadItem.title);
        viewHolder.progressBar.setMax(100);
        // The bar runs from 0 to 100, and an item with a size of 0 KB or less shows 0.
        int progress = downloadItem.getSizeKb() > 0 ? downloadItem.getProgressPercent() : 0;
        viewHolder.progressBar.setProgress(progress);

        int status = downloadItem.status;
        // 6 marks an item that is already in the library
        if (DownloadStore.findByDownloadId(downloadItem.downloadId) != null) {
            status = 6;
        }

        // Statuses 1 to 3 show the percentage, 5 and 6 show the library message and 4 shows the
        // canceled message. Any other value, such as 0, leaves the text empty. For example, a
        // status-2 item that is already in the store is shown as 6 and gets the library message.
        String percent = "";
        switch (status) {
            case 3:
                percent = downloadItem.getProgressPercent() + "%";
                break;
            case 2:
                percent = downloadItem.getProgressPercent() + "%";
                break;
            case 1:
                percent = downloadItem.getProgressPercent() + "%";
                break;
            case 5:
                percent = Utils.getString(R.string.msg_download_status_exist_in_lib);
                break;
            case 6:
                percent = Utils.getString(R.string.msg_download_status_exist_in_lib);
                break;
            case 4:
                percent = Utils.getString(R.string.msg_download_status_canceled);
                break;
        }

        viewHolder.statusText.setText(percent);
        // New listeners on each bind keep a recycled row tied to the item it now displays.
        viewHolder.playButton.setOnClickListener(new PlayClickListener(this, downloadItem));
        viewHolder.startButton.setOnClickListener(new StartClickListener(this, downloadItem));
        viewHolder.stopButton.setOnClickListener(new StopClickListener(this, downloadItem));
        // Button state uses the stored status, not the library-adjusted one: 0 and 1 offer stop, 5
        // offers play, and anything else offers start. Only 5 hides the progress bar, so a reused
        // row shows it again first.
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        switch (downloadItem.status) {
            case 0:
            case 1:
                viewHolder.stopButton.setVisibility(View.VISIBLE);
                viewHolder.playButton.setVisibility(View.INVISIBLE);
                viewHolder.startButton.setVisibility(View.INVISIBLE);
                break;
            case 5:
                viewHolder.stopButton.setVisibility(View.INVISIBLE);
                viewHolder.playButton.setVisibility(View.VISIBLE);
                viewHolder.startButton.setVisibility(View.INVISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
                break;
            default:
                viewHolder.stopButton.setVisibility(View.INVISIBLE);
                viewHolder.playButton.setVisibility(View.INVISIBLE);
                viewHolder.startButton.setVisibility(View.VISIBLE);
                break;
        }

        Utils.initView(convertView);

        return convertView;
    }

}
