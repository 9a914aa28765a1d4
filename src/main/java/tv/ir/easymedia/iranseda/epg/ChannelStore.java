/*
 * Holds the radio and TV channel lists; getChannels returns the TV list only for TV and the radio
 * list for anything else, including null.
 */
package tv.ir.easymedia.iranseda.epg;

import android.content.Context;

import java.util.ArrayList;

public class ChannelStore
{
	protected Context context;
	protected ArrayList radioChannels;
	protected ArrayList tvChannels;
	
	public ChannelStore()
	{
		radioChannels = new ArrayList();
		tvChannels = new ArrayList();
	}
	
	public final ArrayList getChannels(ChannelType type)
	{
		return (type == ChannelType.TV) ? tvChannels : radioChannels;
	}
}
