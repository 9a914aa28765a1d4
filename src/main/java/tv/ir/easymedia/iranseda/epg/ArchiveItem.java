package tv.ir.easymedia.iranseda.epg;

import java.io.Serializable;

/**
 * One archived recording of a channel; it travels to the player inside an Intent.
 */
public final class ArchiveItem implements Serializable
{
	public int id;
	public int duration;
	public int size;
	public String title;
	public String channelName;
	public String startTime;
	public String endTime;
	public String date;
	public String thumbnail;
	/**
	 * The download URL. Its last path segment names the saved file.
	 */
	public String download;
	public String mediaPath;
	public ChannelType type;
}
