package tv.ir.easymedia.iranseda.epg;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EpgManager extends EpgStore
{
	private static EpgManager instance;
	
	private EpgManager(Context context)
	{
		this.context = context;
	}

	public static EpgManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new EpgManager(context);
		}
		return instance;
	}
	
	/**
	 * Needs getInstance to have run first. The shared program list is cleared and the record begun
	 * anew even when epg is null, and the raw JSON is kept so it can be cached.
	 */
	public static void parseEpg(JSONObject epg, Channel selectedChannel)
	{
		try
		{
			EpgManager epgManager = instance;
			epgManager.clearPrograms();
			epgManager.record = new EpgRecord();
			if (epg != null)
			{	
				epgManager.record.json = epg.toString();
				JSONArray channels = epg.getJSONArray("channels");
				for (int i = 0; i < channels.length(); i++)
				{
					JSONObject channel = channels.getJSONObject(i);
					// id and channelName are set by the matching channel only, so with no match
					// the record has neither.
					if (channel.getInt("sid") == selectedChannel.id)
					{
						epgManager.record.id = channel.getInt("sid");
						epgManager.record.channelName = channel.getString("name");
						// An empty program array throws at getJSONObject(0); the exception is
						// caught below and leaves the list empty.
						JSONArray programs = channel.getJSONArray("program");
						epgManager.record.start = programs.getJSONObject(0).getString("start");
						// The end is the start of the last program, so the record stops covering
						// time once the last program begins.
						epgManager.record.end = programs.getJSONObject(programs.length() - 1).getString("start");
						// Date-only values get a midnight time so they parse like the rest
						if (epgManager.record.start.trim().length() <= 10)
						{
							epgManager.record.start = epgManager.record.start.concat(" 00:00:00 AM");
						}
						if (epgManager.record.end.trim().length() <= 10)
						{
							epgManager.record.end = epgManager.record.end.concat(" 00:00:00 AM");
						}
						
						for (int j = 0; j < programs.length(); j++)
						{
							ProgramEntry entry = new ProgramEntry();
							JSONObject program = programs.getJSONObject(j);
							entry.title = program.getString("name");
							entry.start = program.getString("start");
							entry.duration = program.getLong("duration");
							entry.description = program.getString("desc");
							if (entry.start.trim().length() <= 10)
							{
								entry.start = entry.start.concat(" 00:00:00 AM");
							}
							epgManager.programs.add(entry);
						}
						// Only the first channel with a matching sid is used.
						break;
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
