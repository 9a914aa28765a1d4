/*
 * Loads one channel's program guide, from the EpgDatabase cache when its stored range covers now
 * and from the server otherwise. One shared instance is retargeted by each getInstance call, which
 * replaces the activity and channel, so load uses the latest ones. The cache path reports at once
 * through onProgramsLoaded; the network path reports later through EpgLoadCallback and
 * onProgramsUpdated.
 */
package tv.ir.easymedia.iranseda.epg;

import android.app.Activity;

import ir.ralletro.error.NetworkException;
import ir.ralletro.net.ServerRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ir.easymedia.iranseda.App;
import tv.ir.easymedia.iranseda.ErrorHelper;
import tv.ir.easymedia.iranseda.R;
import tv.ir.easymedia.iranseda.epg.db.EpgDatabase;

public final class EpgLoader
{
	private static EpgLoader instance;
	private Channel channel;
	Activity activity;
	EpgListener listener;
	
	public static EpgLoader getInstance(Activity activity, Channel channel)
	{
		if (instance == null)
		{
			instance = new EpgLoader();
		}
		instance.activity = activity;
		instance.channel = channel;
		
		return instance;
	}
	
	// True when the cached EPG of the channel still covers the current time
	private boolean isOnAir()
	{
		EpgDatabase epgDatabase = new EpgDatabase();
		EpgRecord record = epgDatabase.getRecord(channel.id);
		if (record != null)
		{
			try
			{
				// end holds the start of the last program, so the cache counts as current only
				// until that program begins; both bounds are compared in whole seconds and are
				// inclusive.
				long start = (new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).parse(record.start)).getTime() / 1000L;
				long end = (new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).parse(record.end)).getTime() / 1000L;
				long now = System.currentTimeMillis() / 1000L;
				
				if ((now >= start) && (now <= end))
				{
					return true;
				}
			}
			catch (ParseException e)
			{
				// An unparsable time counts as not covered, so load fetches from the server again.
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public final void load()
	{
		if (isOnAir())
		{
			EpgDatabase epgDatabase = new EpgDatabase();
			EpgRecord record = epgDatabase.getRecord(channel.id);
			// Without a listener nothing is parsed, and the shared program list keeps its old
			// contents.
			if ((listener != null) && (record != null))
			{
				JSONObject epgJson = null;
				try
				{
					epgJson = new JSONObject(record.json);
				}
				catch (JSONException e)
				{
					// With bad cached JSON, epgJson stays null, so parseEpg clears the list and
					// the listener receives it empty.
					e.printStackTrace();
				}
				EpgManager.getInstance(activity);
				EpgManager.parseEpg(epgJson, channel);
				final ArrayList programs = EpgManager.getInstance(activity).getPrograms();
				listener.onProgramsLoaded(programs);
			}
		}
		else
		{
			try
			{
				// The channel id goes in the ch query parameter of the configured epg_list_url.
				ServerRequest.sendRequest(App.createProgressHandler(activity), activity.getString(R.string.epg_list_url) + "?ch=" + channel.id, new EpgLoadCallback(this, channel));
			}
			catch (NetworkException e)
			{
				e.printStackTrace();
				ErrorHelper.showError(activity);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public final void setListener(EpgListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Called when the listener's view is destroyed: drops it and the activity, unless another
	 * listener has taken its place.
	 */
	public static void release(EpgListener listener)
	{
		if (instance != null && instance.listener == listener)
		{
			instance.listener = null;
			instance.activity = null;
		}
	}
}
