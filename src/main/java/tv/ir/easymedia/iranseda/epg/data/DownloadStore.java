package tv.ir.easymedia.iranseda.epg.data;

import java.util.List;

import tv.ir.easymedia.iranseda.epg.DownloadItem;

/**
 * Finished downloads: the recordings in the library.
 */
public final class DownloadStore
{
	/**
	 * That download when it has finished (status 5), else null.
	 */
	public static DownloadItem findByDownloadId(long downloadId)
	{
		// A row that exists but is not finished gives null.
		List items = ChannelListProvider.query("_id = ? AND status = 5", String.valueOf(downloadId));
		return items.isEmpty() ? null : (DownloadItem) items.get(0);
	}
}
