package tv.ir.easymedia.iranseda.archive;

import android.widget.SeekBar;

/**
 * Class for handling user interaction on playback seek bar
 */
final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
    final VideoPlayerFragment owner;

    /**
     * Initializes new PlayerSeekListener
     *
     * @param inOwner {@link tv.ir.easymedia.iranseda.archive.VideoPlayerFragment} associated to listener
     */
    PlayerSeekListener(VideoPlayerFragment inOwner) {
        owner = inOwner;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            owner.videoView.seekTo(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
