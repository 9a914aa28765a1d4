/*
 * Shows a gallery of live TV or radio channels of one type and puts a VideoViewFragment, archive
 * or guide fragment into one container, fetching a missing channel list through an XML request.
 * Instead of tracking a mode, it decides by the requested orientation: onFullScreenRequested flips
 * it between portrait and landscape, onClick ignores taps unless it is portrait, and
 * onResumeFragments in landscape with channels present just reloads and plays. The tab buttons and
 * gallery listener are wired in onResumeFragments rather than onCreate. Only the channel index is
 * written to AppPreferences, never the type.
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

import ir.ralletro.error.NetworkException;
import ir.ralletro.net.XmlRequest;
import tv.ir.easymedia.iranseda.App;
import tv.ir.easymedia.iranseda.AppPreferences;
import tv.ir.easymedia.iranseda.ErrorHelper;
import tv.ir.easymedia.iranseda.MediaType;
import tv.ir.easymedia.iranseda.R;
import tv.ir.easymedia.iranseda.adapter.ChannelListAdapter;
import tv.ir.easymedia.iranseda.archive.ArchiveFragment;
import tv.ir.easymedia.iranseda.archive.EpgFragment;
import tv.ir.easymedia.iranseda.archive.FullScreenListener;
import tv.ir.easymedia.iranseda.archive.VideoViewFragment;
import tv.ir.easymedia.iranseda.epg.Channel;
import tv.ir.easymedia.iranseda.epg.ChannelRepository;
import tv.ir.easymedia.iranseda.epg.ChannelType;
import tv.ir.easymedia.iranseda.epg.StreamInfo;
import tv.ir.easymedia.iranseda.util.CustomGallery;

/**
 * Channels activity.
 *
 */
public class ChannelsActivity_Backup extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, FullScreenListener {

    private ImageView archiveButton;
    private ImageView playerButton;
    private ImageView epgButton;
    private CustomGallery channelGallery;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ChannelListAdapter channelAdapter;
    private int channelIndex = 0;
    /**
     * Static fields of this class, separate from those of ChannelsActivity and reassigned per
     * instance.
     */
    public static Channel currentChannel = new Channel();
    public static ChannelType channelType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(LibsChecker.checkVitamioLibs(this))
        {
            setContentView(R.layout.act_channels2);

            // A bundle value takes priority because loadChannels reads the stored number only
            // while the index is 0.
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
        outState.putInt("channelNumber", channelIndex);
        super.onSaveInstanceState(outState);
        // Only the index is stored, after super has run; no channel type is written alongside it.
        AppPreferences.getInstance().setChannelNumber(channelIndex);
    }

    /**
     * Fills the gallery and picks currentChannel but shows nothing; each caller follows it with
     * showPlayer. An index equal to the size also resets, so with 5 channels a stored 5 becomes 0.
     */
    final void loadChannels()
    {
        ChannelRepository channelRepository = ChannelRepository.getInstance(ChannelsActivity_Backup.this);
        ArrayList<Channel> channels = channelRepository.getChannels(channelType);
        channelAdapter = new ChannelListAdapter(this, channels);
        channelGallery.setAdapter(channelAdapter);
        // Unlike ChannelsActivity, the stored index is applied whatever the channel type, so an
        // index beyond this list gives the first channel; the gallery selection is not synced.
        if(channelIndex == 0)
        {
            channelIndex = AppPreferences.getInstance().getChannelNumber();
        }
        if(channelIndex >= channels.size())
        {
            channelIndex = 0;
        }
        currentChannel = channels.get(channelIndex);
    }

    /**
     * Has no title guard and always uses the first stream of currentChannel. A TV type gives video
     * and any other type gives audio. The tab highlight is updated for any requested orientation
     * other than landscape, including unspecified.
     */
    final void showPlayer()
    {
        fragmentTransaction = fragmentManager.beginTransaction();
        VideoViewFragment videoViewFragment = new VideoViewFragment();
        videoViewFragment.setSourceUrl(((StreamInfo) currentChannel.streams.get(0)).url);
        if(channelType == ChannelType.TV)
        {
            videoViewFragment.setSourceType(MediaType.STREAM_VIDEO);
        }
        else
        {
            videoViewFragment.setSourceType(MediaType.STREAM_AUDIO);
        }
        videoViewFragment.setFullScreenListener(this);
        fragmentTransaction.replace(R.id.lytFragmentContainer, videoViewFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            archiveButton.setSelected(false);
            playerButton.setSelected(true);
            epgButton.setSelected(false);
        }
    }

    /**
     * Any requested value other than landscape, such as unspecified, switches to landscape; only
     * landscape switches back to portrait.
     */
    @Override
    public final void onFullScreenRequested()
    {
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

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
     * Only delegates to super; no views are hidden or shown on rotation here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View view)
    {
        // Taps are handled only when the requested orientation is exactly portrait. The archive
        // and guide fragments built here are given no channel.
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            if(view == archiveButton)
            {
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.lytFragmentContainer, new ArchiveFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                archiveButton.setSelected(true);
                playerButton.setSelected(false);
                epgButton.setSelected(false);

            }
            else if(view == playerButton)
            {
                showPlayer();
            }
            else if(view == epgButton)
            {
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.lytFragmentContainer, new EpgFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                archiveButton.setSelected(false);
                playerButton.setSelected(false);
                epgButton.setSelected(true);

            }
        }
    }

    /**
     * performClick goes through onClick, so the portrait check also applies to gallery taps;
     * nothing is stored to preferences here.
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
     * The gallery is looked up on every resume, before the branch, because both branches use it
     * through loadChannels.
     */
    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();
        Log.d("ZETA_ChannelsActivity", "onResumeFragments");
        fragmentManager = getSupportFragmentManager();
        channelGallery = (CustomGallery) findViewById(R.id.galChannelList);
        // The buttons are looked up only in the portrait branch; in landscape, showPlayer would
        // use unset buttons only if the orientation were not landscape. With no channels yet the
        // portrait branch fetches them.
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                && ChannelRepository.getInstance(this).getChannels(channelType).size() > 0)
        {
            loadChannels();
            showPlayer();
        }
        else
        {
            // The background follows the type, TV or radio, and the buttons and listeners are set
            // up again on each resume that reaches this branch.
            if (channelType == ChannelType.TV)
                channelGallery.setBackgroundResource(R.drawable.img_tv_bg);
            else
                channelGallery.setBackgroundResource(R.drawable.img_radio_bg);
            archiveButton = (ImageView) findViewById(R.id.btnArchive);
            playerButton = (ImageView) findViewById(R.id.btnPlayer);
            epgButton = (ImageView) findViewById(R.id.btnEPG);

            archiveButton.setOnClickListener(this);
            playerButton.setOnClickListener(this);
            epgButton.setOnClickListener(this);
            channelGallery.setOnItemClickListener(this);
            // An empty list for this type sends an XML request with an XmlChannelListener; a
            // NetworkException prints the trace and shows the error screen.
            if (ChannelRepository.getInstance(this).getChannels(channelType).size() == 0)
            {
                try
                {
                    XmlRequest.sendXmlRequest(App.createProgressHandler(ChannelsActivity_Backup.this), getString(R.string.channel_list_url), new XmlChannelListener(ChannelsActivity_Backup.this));
                } catch (NetworkException e)
                {
                    e.printStackTrace();
                    ErrorHelper.showError(ChannelsActivity_Backup.this);
                }
            } else
            {
                loadChannels();
                showPlayer();
            }
        }
    }

}
