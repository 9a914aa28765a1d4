/*
 * Parses the server's channel list into Channel objects and files each one into the inherited
 * radio or TV list. The static loadChannels works on the singleton, so getInstance must run first,
 * and only the Context passed on that first call is kept.
 */
package tv.ir.easymedia.iranseda.epg;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelRepository extends ChannelStore
{
	private static ChannelRepository instance;
	
	private ChannelRepository(Context context)
	{
		this.context = context;
	}
	
	public static ChannelRepository getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new ChannelRepository(context);
		}
		return instance;
	}
	
	public static void loadChannels(JSONObject channelList)
	{
		try
		{
			ChannelRepository repository = instance;
			if (channelList != null)
			{
				JSONArray channels = channelList.getJSONArray("channels");
				// Lists are never cleared here, so calling this again appends the channels a
				// second time.
				for (int i = 0; i < channels.length(); i++)
				{
					Channel channel = new Channel();
					JSONObject item = channels.getJSONObject(i);
					channel.id = item.getInt("id");
					JSONArray metadata = item.getJSONArray("metadata");
					for (int j = 0; j < metadata.length(); j++)
					{
						JSONObject meta = metadata.getJSONObject(j);
						// matches is a whole-string regex test, so only a lang of exactly "fa"
						// sets the title; otherwise the title stays null.
						if (meta.getString("lang").matches("fa"))
						{
							channel.title = meta.getJSONObject("terms").getString("title");
							break;
						}
					}
					JSONArray streams = item.getJSONArray("streams");
					channel.streams = new ArrayList();
					for (int j = 0; j < streams.length(); j++)
					{
						StreamInfo info = new StreamInfo();
						JSONObject streamObject = streams.getJSONObject(j);
						info.videoQuality = streamObject.getString("video_quality");
						info.audioQuality = streamObject.getString("audio_quality");
						info.url = streamObject.getString("stream");
						channel.streams.add(info);
					}
					channel.logo = item.getString("logo");
					channel.type = ChannelType.fromLabel(item.getString("type"));
					
					// fromLabel returns null for any label other than "TV" and "Radio", and those
					// channels go to the TV list.
					if (channel.type == ChannelType.RADIO)
					{
						repository.radioChannels.add(channel);
					}
					else
					{
						repository.tvChannels.add(channel);
					}
				}
			}
		}
		catch (JSONException e)
		{
			// A missing key or a wrong type ends parsing at that channel, and channels added
			// before it stay in the lists.
			e.printStackTrace();
		}
	}
}
