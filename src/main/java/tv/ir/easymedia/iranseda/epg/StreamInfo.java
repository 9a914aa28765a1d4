/*
 * One stream URL of a channel with its video and audio quality labels.
 */
package tv.ir.easymedia.iranseda.epg;

import java.io.Serializable;

public final class StreamInfo implements Serializable
{
	public String url;
	public String videoQuality;
	public String audioQuality;
}
