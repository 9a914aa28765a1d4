/*
 * Fills the inherited program list with ArchiveItem objects from one JSON reply and replaces
 * earlier contents on each call. Channel name and type come from the top level and apply to every
 * item, and date is the store's name.
 */
package tv.ir.easymedia.iranseda.epg;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProgramListLoader extends ProgramStore
{
	public ProgramListLoader(Context context, String name)
	{
		super(context, name);
	}
	
	public final void loadPrograms(JSONObject epg) throws JSONException
	{
		clear();
		// A null reply leaves the list empty.
		if (epg != null)
		{
			JSONArray items = epg.getJSONArray("programs");
			String channelName = epg.getString("name");
			// A JSONException propagates to the caller, and items added before it stay in the
			// list.
			for (int i = 0; i < items.length(); i++)
			{
				JSONObject item = items.getJSONObject(i);
				ArchiveItem program = new ArchiveItem();
				
				program.id = item.getInt("id");
				program.channelName = channelName;
				program.title = item.getString("name");
				program.startTime = item.getString("start_time");
				program.endTime = item.getString("end_time");
				program.duration = item.getInt("duration");
				program.size = item.getInt("size");
				program.date = name;
				program.type = ChannelType.fromLabel(epg.getString("type"));
				program.thumbnail = item.getString("thumbnail");
				program.download = item.getString("download");
				program.mediaPath = item.getString("stream");
				
				programs.add(program);
			}
		}
	}
}
