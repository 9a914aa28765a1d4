/*
 * Describes one download and reports its progress by comparing the file's length on disk with the
 * expected size; delete removes it through ChannelListProvider by download and program id.
 */
package tv.ir.easymedia.iranseda.epg;

import java.io.File;

import tv.ir.easymedia.iranseda.epg.data.ChannelListProvider;

public final class DownloadItem
{
	public int id;
	public long downloadId;
	public int quality;
	public int programId;
	public int sizeBytes;
	public String filePath;
	public String title;
	public String startTime;
	public String endTime;
	public String duration;
	public String channelName;
	public String thumbnail;
	public String downloadUrl;
	public String streamUrl;
	public int status;
	
	public final File getFile()
	{
		return (new File(filePath));
	}
	
	public final void delete()
	{
		ChannelListProvider provider = new ChannelListProvider();
		provider.deleteDownload(downloadId, programId);
	}
	
	public final int getSizeKb()
	{
		return (sizeBytes / 1024);
	}
	
	public final int getProgressPercent()
	{
		int percent = 0;
		int total = getSizeKb();
		if (total > 0)
		{
			// Example: a sizeBytes of 2048000 is 2000 KB, and a 1024000-byte file is 1000 KB, so
			// progress is 1000*100/2000 = 50.
			int current = (int)(getFile().length() / 1024L);
			percent = (current * 100 / total);
		}
		// Capped at 100 when the file grows past the recorded size.
		if (percent > 100)
		{
			return 100;
		}
		else
		{
			return percent;
		}
	}
}
