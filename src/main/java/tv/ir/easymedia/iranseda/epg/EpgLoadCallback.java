/*
 * Handles the server reply for one channel's guide: parses it through the shared EpgManager,
 * caches the resulting record in EpgDatabase, then passes the program list to the loader's
 * listener.
 */
package tv.ir.easymedia.iranseda.epg;

import ir.ralletro.net.JsonCallback;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.ir.easymedia.iranseda.epg.db.EpgDatabase;

final class EpgLoadCallback implements JsonCallback
{
	final Channel channel;
	final EpgLoader loader;

	EpgLoadCallback(final EpgLoader loader, Channel channel)
	{
		this.loader = loader;
		this.channel = channel;
	}

	@Override
	public final void onResponse(JSONObject response)
	{
		// Creates the singleton if needed, since the static parseEpg reads it directly.
		EpgManager.getInstance(loader.activity);
		EpgManager.parseEpg(response, channel);
		ArrayList programs = EpgManager.getInstance(loader.activity).getPrograms();
		EpgRecord record = EpgManager.getInstance(loader.activity).getRecord();
		EpgDatabase epgDatabase = new EpgDatabase();
		// Saved even when nothing matched, then with id 0 and no times, so no channel's guide is
		// replaced.
		epgDatabase.saveRecord(record);
		// Null after EpgLoader.release, in which case the guide is cached but not reported.
		if (loader.listener != null)
		{
			loader.listener.onProgramsUpdated(programs);
		}
	}
}
