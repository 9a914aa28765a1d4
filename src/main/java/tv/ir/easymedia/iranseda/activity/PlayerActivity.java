/*
 * Unpacks the recording, its playlist and its source from the Intent into a VideoPlayerFragment
 * that fills the whole content area. The fragment's full-screen request is turned into an
 * orientation flip.
 */
package tv.ir.easymedia.iranseda.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import java.util.ArrayList;

import tv.ir.easymedia.iranseda.MediaType;
import tv.ir.easymedia.iranseda.archive.FullScreenListener;
import tv.ir.easymedia.iranseda.archive.VideoPlayerFragment;
import tv.ir.easymedia.iranseda.epg.ArchiveItem;

/**
 * Plays an archive recording, with the searched list as its playlist.
 */
public class PlayerActivity extends BaseActivity implements FullScreenListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        VideoPlayerFragment playerFragment = new VideoPlayerFragment();
        // The caller must put the extras "archiveList", "archive", "mediaPath" and "mediaType"; a
        // missing one arrives as null.
        playerFragment.setItems((ArrayList) intent.getSerializableExtra("archiveList"));
        playerFragment.setCurrentItem((ArchiveItem) intent.getSerializableExtra("archive"));
        playerFragment.setSourceUrl(intent.getStringExtra("mediaPath"));
        playerFragment.setSourceType((MediaType) intent.getSerializableExtra("mediaType"));
        // The screen starts in portrait; onFullScreenRequested then toggles it through
        // BaseActivity.
        playerFragment.setScreenMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        playerFragment.setFullScreenListener(this);
        // Replacing android.R.id.content puts the player where a content view would go, so no
        // layout is set.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, playerFragment).commit();
    }

    @Override
    public final void onFullScreenRequested() {
        toggleOrientation();
    }
}
