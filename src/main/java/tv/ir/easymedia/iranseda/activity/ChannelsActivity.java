/*
 * Shows a gallery of live TV or radio channels of one type, taken from the launching intent, and
 * swaps a live player, archive or programme-guide fragment into one container for the chosen
 * channel. onCreate wires the three tab buttons and reads the type. onResumeFragments then either
 * requests the channel list from the server or calls loadChannels, which picks the starting
 * channel and shows the player when no fragment exists yet. The chosen index is kept in the
 * saved-state bundle and in AppPreferences together with the type label, while the chosen channel
 * and type sit in public static fields. Tapping a gallery item re-runs the handler of whichever
 * tab button is selected, and full-screen requests from the player go to toggleOrientation.
 */
package tv.ir.easymedia.iranseda.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;

import org.json.JSONException;

import ir.ralletro.error.NetworkException;
import ir.ralletro.net.ServerRequest;
import tv.ir.easymedia.iranseda.App;
import tv.ir.easymedia.iranseda.AppPreferences;
import tv.ir.easymedia.iranseda.ErrorHelper;
import tv.ir.easymedia.iranseda.MediaType;
import tv.ir.easymedia.iranseda.R;
import tv.ir.easymedia.iranseda.adapter.ChannelListAdapter;
import tv.ir.easymedia.iranseda.archive.ArchiveFragment;
import tv.ir.easymedia.iranseda.archive.EpgFragment;
import tv.ir.easymedia.iranseda.archive.FullScreenListener;
import tv.ir.easymedia.iranseda.archive.LiveChannelFragment;
import tv.ir.easymedia.iranseda.epg.Channel;
import tv.ir.easymedia.iranseda.epg.ChannelRepository;
import tv.ir.easymedia.iranseda.epg.ChannelType;
import tv.ir.easymedia.iranseda.epg.StreamInfo;
import tv.ir.easymedia.iranseda.util.CustomGallery;

/**
 * Channels activity.
 *
 */
public class ChannelsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, FullScreenListener {

    private ImageView archiveButton;
    private ImageView playerButton;
    private ImageView epgButton;
    private CustomGallery channelGallery;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ChannelListAdapter channelAdapter;
    /**
     * Position of the current channel in the list for channelType; 0 also means nothing has been
     * chosen yet, so the bundle and preferences are consulted only while it is still 0.
     */
    private int channelIndex = 0;
    /**
     * Static, so it outlives this activity instance; showPlayer and the archive and guide tabs act
     * only once its title is non-null.
     */
    public static Channel currentChannel = new Channel();
    /**
     * Static and reassigned by every onCreate, so the most recently created instance decides the
     * type for all readers.
     */
    public static ChannelType channelType;
    /**
     * The current orientation as an ActivityInfo constant; it starts as portrait, is updated by
     * onConfigurationChanged, is passed to each new player fragment and chooses the branch in
     * onResumeFragments.
     */
    private int orientationMode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When the check returns false, none of the lines below run, so the layout, buttons and
        // channel type stay unset.
        if(LibsChecker.checkVitamioLibs(this))
        {
            setContentView(R.layout.act_channels2);
            archiveButton = (ImageView) findViewById(R.id.btnArchive);
            playerButton = (ImageView) findViewById(R.id.btnPlayer);
            epgButton = (ImageView) findViewById(R.id.btnEPG);

            archiveButton.setOnClickListener(this);
            playerButton.setOnClickListener(this);
            epgButton.setOnClickListener(this);

            // The player tab starts selected, so the first gallery tap goes through showPlayer.
            orientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            archiveButton.setSelected(false);
            playerButton.setSelected(true);
            epgButton.setSelected(false);

            // A bundle value takes priority over preferences, because loadChannels reads the
            // stored number only while the index is still 0.
            if(savedInstanceState != null && channelIndex == 0)
            {
                // Restore the selected channel
                channelIndex = savedInstanceState.getInt("channelNumber");
            }

            Intent channelTypeIntent = getIntent();
            channelType = ChannelType.fromLabel(channelTypeIntent.getStringExtra("channel_type"));
            
            
            Log.d("ZETA_ChannelsActivity", "onCreate");
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The index goes to the bundle for recreation and to AppPreferences with the type label,
        // so a later launch of the same type opens on this channel.
        outState.putInt("channelNumber", channelIndex);
        AppPreferences.getInstance().setChannelNumber(channelIndex);
        AppPreferences.getInstance().setChannelType(channelType.getLabel());
        super.onSaveInstanceState(outState);
    }

    /**
     * Requires channelGallery and fragmentManager, which onResumeFragments sets first. The stored
     * index is used only when none is chosen and the stored type matches: stored TV index 5 gives
     * channel 5 when opening TV, but channel 0 when opening radio. The index must be below the
     * list size for channels.get.
     */
    final void loadChannels()
    {
        ChannelRepository channelRepository = ChannelRepository.getInstance(ChannelsActivity.this);
        ArrayList<Channel> channels = channelRepository.getChannels(channelType);
        channelAdapter = new ChannelListAdapter(this, channels);
        ChannelType lastChannelType = ChannelType.fromLabel(AppPreferences.getInstance().getChannelType());
        if(channelIndex == 0 && lastChannelType == channelType)
        {
            channelIndex = AppPreferences.getInstance().getChannelNumber();
        }
        currentChannel = channels.get(channelIndex);
        // The selected position is static on the adapter class and is set before the gallery
        // receives the adapter.
        ChannelListAdapter.setSelectedPosition(channelIndex);
        channelGallery.setAdapter(channelAdapter);
        channelGallery.setSelection(channelIndex);
        // A null or empty fragment list both count as none, so a resume with the archive or guide
        // already shown keeps that fragment instead of replacing it with the player.
        if(fragmentManager.getFragments() == null || fragmentManager.getFragments().size() == 0)
        {
        	showPlayer();
        }
    }

    /**
     * Requires at least one stream on the current channel, because the first one's url is played.
     * A TV type gives a video stream, and any other type gives audio. Each call pushes a new
     * back-stack entry and marks the player tab.
     */
    private void showPlayer()
    {
        if (currentChannel != null && currentChannel.title != null)
        {
            fragmentTransaction = fragmentManager.beginTransaction();
            LiveChannelFragment liveChannelFragment = new LiveChannelFragment();
            liveChannelFragment.setSourceUrl(((StreamInfo) currentChannel.streams.get(0)).url);
            if (channelType == ChannelType.TV)
            {
                liveChannelFragment.setSourceType(MediaType.STREAM_VIDEO);
            } else
            {
                liveChannelFragment.setSourceType(MediaType.STREAM_AUDIO);
            }
            liveChannelFragment.setChannel(currentChannel);
            liveChannelFragment.setScreenMode(orientationMode);
            liveChannelFragment.setFullScreenListener(this);
            fragmentTransaction.replace(R.id.lytFragmentContainer, liveChannelFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            archiveButton.setSelected(false);
            playerButton.setSelected(true);
            epgButton.setSelected(false);
        }
    }

    @Override
    public final void onFullScreenRequested()
    {
        toggleOrientation();
    }

    /**
     * Does not call super, so back never pops the fragment entries. It goes to the declared parent
     * activity, building a new task stack when NavUtils says the task must be recreated, and then
     * plays the slide-out animation.
     */
    @Override
    public void onBackPressed()
    {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (NavUtils.shouldUpRecreateTask(this, upIntent))
        {
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(upIntent)
                    .startActivities();
        } else
        {
            NavUtils.navigateUpTo(this, upIntent);
        }

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * Landscape hides the gallery, tab bar and action bar, and portrait shows them again; other
     * orientation values change nothing. orientationMode is updated here so the next player
     * fragment and the next onResumeFragments follow it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            channelGallery.setVisibility(View.GONE);
            findViewById(R.id.lytTabBar).setVisibility(View.GONE);
            getActionBar().hide();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            channelGallery.setVisibility(View.VISIBLE);
            findViewById(R.id.lytTabBar).setVisibility(View.VISIBLE);
            getActionBar().show();
        }

    }

    /**
     * The archive and guide branches each replace the container with a fragment bound to
     * currentChannel and mark only their own tab; each branch does nothing while the channel has
     * no title.
     */
    @Override
    public void onClick(View view)
    {
        if(view == archiveButton)
        {
            if (currentChannel != null && currentChannel.title != null)
            {
                fragmentTransaction = fragmentManager.beginTransaction();
                ArchiveFragment archiveFragment = new ArchiveFragment();
                archiveFragment.setChannel(currentChannel);
                fragmentTransaction.replace(R.id.lytFragmentContainer, archiveFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                archiveButton.setSelected(true);
                playerButton.setSelected(false);
                epgButton.setSelected(false);
            }
        }
        else if(view == playerButton)
        {
        	showPlayer();
        }
        else if(view == epgButton)
        {
            if (currentChannel != null && currentChannel.title != null)
            {
                fragmentTransaction = fragmentManager.beginTransaction();
                EpgFragment epgFragment = new EpgFragment();
                epgFragment.setChannel(currentChannel);
                fragmentTransaction.replace(R.id.lytFragmentContainer, epgFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                archiveButton.setSelected(false);
                playerButton.setSelected(false);
                epgButton.setSelected(true);
            }
        }
    }

    /**
     * The channel and index are updated before performClick, so the tab that is already selected
     * reloads for the new channel; for example, with the guide tab selected, tapping item 3 opens
     * a new EpgFragment for channel 3. The index and type are then stored, and
     * notifyDataSetChanged redraws the highlight.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        currentChannel = channelAdapter.getChannel(position);
        channelIndex = position;

        if(archiveButton.isSelected())
        {
            archiveButton.performClick();
        }
        else if(playerButton.isSelected())
        {
            playerButton.performClick();
        }
        else if(epgButton.isSelected())
        {
            epgButton.performClick();
        }
        AppPreferences.getInstance().setChannelNumber(channelIndex);
        AppPreferences.getInstance().setChannelType(channelType.getLabel());
        ChannelListAdapter.setSelectedPosition(position);
        channelAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d("ZETA_ChannelsActivity", "onPause");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("ZETA_ChannelsActivity", "onDestroy");
    }

    /**
     * fragmentManager is obtained here, so loadChannels and the tab handlers work only after a
     * resume. In landscape the channels are reloaded into the gallery found by an earlier portrait
     * resume.
     */
    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();
        Log.d("ZETA_ChannelsActivity", "onResumeFragments");
        fragmentManager = getSupportFragmentManager();
        if(orientationMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            loadChannels();
        }
        else
        {
            channelGallery = (CustomGallery) findViewById(R.id.galChannelList);
            if (channelType == ChannelType.TV)
                channelGallery.setBackgroundResource(R.drawable.img_tv_bg);
            else
                channelGallery.setBackgroundResource(R.drawable.img_radio_bg);
            channelGallery.setOnItemClickListener(this);
            // An empty repository list for this type triggers a server request with a progress
            // handler and a ChannelListener; otherwise the channels load at once. A
            // NetworkException shows the error screen, while a JSONException is only printed.
            if (ChannelRepository.getInstance(this).getChannels(channelType).size() == 0)
            {
                try
                {
                	ServerRequest.sendRequest(App.createProgressHandler(ChannelsActivity.this), getString(R.string.channel_list_url), new ChannelListener(ChannelsActivity.this));
                } catch (NetworkException e)
                {
                    e.printStackTrace();
                    ErrorHelper.showError(ChannelsActivity.this);
                } catch (JSONException e) {
					e.printStackTrace();
				}
            } else
            {
            	loadChannels();
            }
        }
    }

}
