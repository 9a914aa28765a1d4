/*
 * Cached guide for one channel: its raw JSON and time range.
 */
package tv.ir.easymedia.iranseda.epg;

public final class EpgRecord
{
	public int id;
	public String start;
	public String end;
	public String json;
	public String channelName;
}
