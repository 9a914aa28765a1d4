/*
 * Handles the two actions on an archive list row: the download action queues the item with the
 * shared download service, and tapping the row starts the player activity. The player receives the
 * item, its media path, a stream type and the fragment's current archive list.
 */
package tv.ir.easymedia.iranseda.archive;

import android.content.Intent;

import tv.ir.easymedia.iranseda.MediaType;
import tv.ir.easymedia.iranseda.activity.PlayerActivity;
import tv.ir.easymedia.iranseda.adapter.ArchiveListener;
import tv.ir.easymedia.iranseda.epg.ArchiveItem;
import tv.ir.easymedia.iranseda.epg.ChannelType;
import ir.ralletro.download.DownloadService;

final class ArchiveActionListener implements ArchiveListener {
    final ArchiveFragment archiveFragment;

    /**
     * Initializes new ArchiveActionListener
     *
     * @param inOuter The ArchiveFragment which controls this action
     */
    ArchiveActionListener(ArchiveFragment inOuter) {
        archiveFragment = inOuter;
    }

    @Override
    public final void onDownloadClick(ArchiveItem item) {
        // Add an entry to download list
        DownloadService.getInstance().enqueue(item);
    }

    @Override
    public final void onItemClick(ArchiveItem item) {
        Intent appIntent = new Intent(archiveFragment.getActivity(), PlayerActivity.class);
        appIntent.putExtra("mediaPath", item.mediaPath);
        appIntent.putExtra("archive", item);
        // This is the same list the adapter shows, because the load callback assigns
        // fragment.archives before it builds the adapter.
        appIntent.putExtra("archiveList", archiveFragment.archives);
        // Only TV channels play as video streams; every other channel type is sent as an audio
        // stream.
        if (item.type == ChannelType.TV) {
            appIntent.putExtra("mediaType", MediaType.STREAM_VIDEO);
        } else {
            appIntent.putExtra("mediaType", MediaType.STREAM_AUDIO);
        }

        archiveFragment.startActivity(appIntent);
    }
}
