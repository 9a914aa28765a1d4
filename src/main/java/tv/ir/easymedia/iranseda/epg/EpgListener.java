/*
 * Callbacks for programs loaded from the cache or updated after a server fetch.
 */
package tv.ir.easymedia.iranseda.epg;

import java.util.ArrayList;

public interface EpgListener
{
	public void onProgramsLoaded(ArrayList programs);
	public void onProgramsUpdated(ArrayList programs);
}
