/*
 * Serializable channel filled by ChannelRepository; streams holds StreamInfo objects, and type
 * decides radio or TV.
 */
package tv.ir.easymedia.iranseda.epg;

import java.io.Serializable;
import java.util.ArrayList;

public final class Channel implements Serializable
{
	public int id;
	public String logo;
	public String title;
	public ArrayList streams;
	
	public ChannelType type;
}
