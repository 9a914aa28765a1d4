/*
 * One guide program as EpgManager parses it; order is not set there.
 */
package tv.ir.easymedia.iranseda.epg;

public final class ProgramEntry
{
	public int order;
	public long duration;
	public String title;
	public String start;
	public String description;
}
