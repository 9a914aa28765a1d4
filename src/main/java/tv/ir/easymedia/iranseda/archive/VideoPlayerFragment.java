/*
 * Plays archived items from a playlist. The caller must set the playlist and the current item
 * before layout runs. updateLayout shows the item's title, date, start time and length, hides the
 * live neighbour labels, and shows the next, previous and stop buttons and the seek bar. The next
 * and previous buttons find the current item by id and move one step along the list, refresh the
 * labels and reopen the source. Media info events resync the seek bar with the video.
 */
package tv.ir.easymedia.iranseda.archive;

import android.view.View;

import io.vov.vitamio.MediaPlayer;

import ir.ralletro.timeformat.TimeFormatter;

import java.util.ArrayList;

import tv.ir.easymedia.iranseda.MediaType;
import tv.ir.easymedia.iranseda.R;
import tv.ir.easymedia.iranseda.epg.ArchiveItem;

/**
 * Video player <Fragment> derived class.
 */
public final class VideoPlayerFragment extends VideoViewFragment {
    /**
     * The list order defines what next and previous mean.
     */
    private ArrayList items;
    private ArchiveItem currentItem;

    /**
     * Initializes new VideoPlayerFragment.
     */
    public VideoPlayerFragment() {
        setSourceUrl("");
        setSourceType(MediaType.STREAM_VIDEO);
        setFitLayout();
        setWideLayout();
    }

    /**
     * Goes to the previous item of playlist
     */
    private void previousItem() {
        // Searches from the end and stops at the last item whose id matches; a match at index 0
        // changes nothing. Example with ids [7, 9, 12] and current 9: the match at index 1 moves
        // to 7.
        for (int index = items.size() - 1; index >= 0; index--) {
            if (((ArchiveItem) items.get(index)).id == currentItem.id && index > 0) {
                currentItem = (ArchiveItem) items.get(index - 1);
                setSourceUrl(currentItem.mediaPath);
                programNameText.setText(currentItem.title);
                // The date must have three numeric parts separated by slashes, or parsing throws:
                // "2014/3/5" becomes formatDate(2014, 3, 5).
                String[] dateArray = currentItem.date.split("/");
                String currentDate =
                        TimeFormatter.formatDate(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]), Integer.parseInt(dateArray[2]));
                String showTime = currentDate + "  " + currentItem.startTime;
                programDateText.setText(showTime);
                // Integer division truncates, so 5430 shows as 90 followed by the minute word.
                long period = currentItem.duration / 60;
                String showPeriod = String.valueOf(period) + " " + getResources().getString(R.string.minute_term);
                programPeriodText.setText(showPeriod);
                openSource();
                break;
            }
        }
    }

    /**
     * Update the player's layout
     */
    @Override
    protected final void updateLayout() {
        // currentItem is dereferenced here, so setCurrentItem must run first.
        imageUrl = currentItem.thumbnail;
        super.updateLayout();

        programNameText.setText(currentItem.title);
        String[] dateArray = currentItem.date.split("/");
        String currentDate =
                TimeFormatter.formatDate(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]), Integer.parseInt(dateArray[2]));
        String fullDate = currentDate + "  " + currentItem.startTime;
        programDateText.setText(fullDate);
        long period = currentItem.duration / 60;
        String showPeriod = String.valueOf(period) + " " + getResources().getString(R.string.minute_term);
        programPeriodText.setText(showPeriod);

        //video player mode setting
        nextProgramText.setVisibility(View.GONE);
        prevProgramText.setVisibility(View.GONE);

        //player buttons setting
        nextButton.setVisibility(View.VISIBLE);
        previousButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);

        //show seekbar
        seekBarLayout.setVisibility(View.VISIBLE);
        // Lets a user drag seek the video; the bar's range comes from onInfo.
        playbackSeekBar.setOnSeekBarChangeListener(new PlayerSeekListener(this));
    }

    /**
     * Sets item list of playlist
     *
     * @param playList Item list
     */
    public final void setItems(ArrayList playList) {
        items = playList;
    }

    /**
     * Sets current playing item
     *
     * @param currentItem The item to set
     */
    public final void setCurrentItem(ArchiveItem currentItem) {
        this.currentItem = currentItem;
    }

    /**
     * Receives the value of onClick event on the player.
     */
    @Override
    public final void onClick(View v) {
        // The base class handles its shared controls first.
        super.onClick(v);

        if (v.equals(nextButton)) {
            //play next program
            for (int i = 0; i < items.size(); i++) {
                if (((ArchiveItem) items.get(i)).id == currentItem.id && i < (items.size() - 1)) {
                    currentItem = (ArchiveItem) items.get(i + 1);
                    setSourceUrl(currentItem.mediaPath);
                    programNameText.setText(currentItem.title);
                    String[] dateArray = currentItem.date.split("/");
                    String currentDate =
                            TimeFormatter.formatDate(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]), Integer.parseInt(dateArray[2]));
                    String showTime = currentDate + "  " + currentItem.startTime;
                    programDateText.setText(showTime);
                    long period = currentItem.duration / 60;
                    String showPeriod = String.valueOf(period) + " " + getResources().getString(R.string.minute_term);
                    programPeriodText.setText(showPeriod);
                    openSource();
                    break;
                }
            }
        } else if (v.equals(previousButton)) {
            previousItem();
        }
    }

    /**
     * Listen for info about media
     */
    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Each info event resets the range to the video duration and the thumb to the current
        // position, both cast from long to int, so seekTo receives values in the same units.
        // Returning true reports the event as handled.
        playbackSeekBar.setMax((int) videoView.getDuration());
        playbackSeekBar.setProgress((int) videoView.getCurrentPosition());

        return true;
    }
}
