/*
 * Hosts a Vitamio VideoView that plays one audio or video source, and switches between two sets of
 * on-screen controls for full-screen and normal modes. onCreateView inflates the layout and
 * registers this fragment for surface callbacks. Once the surface exists, openSource resets the
 * player, points the view at sourceUrl and installs this fragment as the player's buffering,
 * completion, prepared, seek, info and error listener. onPrepared then marks the player ready and
 * starts playback. Clicks are ignored until that prepared flag is set, and resetPlayer clears it
 * again. updateLayout rebinds the control fields on every orientation change, so startPlayback and
 * pausePlayback act on whichever control set is current.
 */
package tv.ir.easymedia.iranseda.archive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import ir.ralletro.widget.GifView;

import tv.ir.easymedia.iranseda.MediaType;
import tv.ir.easymedia.iranseda.R;

public class VideoViewFragment extends Fragment implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    private int lastPosition;
    private int seekTarget;
    ProgressBar progressBar;
    /**
     * Read by updateLayout, onClick and onTouch. The field starts at 0, so the first updateLayout
     * binds the full-screen controls unless setScreenMode ran earlier.
     */
    private int screenMode;
    private Activity activity;
    protected View rootView;
    protected VideoView videoView;
    protected LinearLayout seekBarLayout;
    protected SeekBar playbackSeekBar;
    protected ImageButton playButton;
    protected ImageButton stopButton;
    protected ImageButton pauseButton;
    protected ImageButton nextButton;
    protected ImageButton previousButton;
    protected ImageButton fullScreenButton;
    protected Spinner speedRateSpinner;
    protected TextView nextProgramText;
    protected TextView prevProgramText;
    protected String imageUrl;
    protected TextView programDateText;
    protected TextView programNameText;
    protected TextView programPeriodText;
    private GifView previewGif;
    private SurfaceHolder surfaceHolder;
    private LinearLayout infoLayout;
    /**
     * Assigned only in the full-screen branch of updateLayout. toggleControls needs that branch to
     * have run at least once.
     */
    private RelativeLayout channelInfoLayout;
    /**
     * Bound together with channelInfoLayout in the full-screen branch only. In normal mode it
     * keeps whatever the last full-screen binding left.
     */
    LinearLayout toolsLayout;

    private FullScreenListener fullScreenListener;
    
    private boolean loading = false;
    /**
     * Set by onPrepared and cleared by resetPlayer. While it is false, onClick ignores every view.
     */
    private boolean prepared = false;
    /**
     * True after startPlayback and false after pausePlayback. onPause copies it into
     * resumeOnStart, and updateLayout uses it to pick which of the play or pause buttons to show.
     */
    private boolean isPlaying = false;

    /**
     * Set in onPause when playback was running, and read by onResume to start playback again.
     */
    private boolean resumeOnStart = false;

    private MediaType sourceType = MediaType.STREAM_VIDEO;

    private String sourceUrl = "rtmp://cdn1.iranseda.ir/tv-irib-tv2/4-2-24k200k";

    /**
     * Passed to videoView.setVideoLayout together with aspectRatio. This happens on every
     * startPlayback call and on every rebinding while playing.
     */
    private int videoLayoutMode = 1;
    
    /**
     * Width-to-height ratio, roughly 4:3. setWideLayout replaces it with roughly 16:9.
     */
    private float aspectRatio = 1.333F;
    
    /**
     * Only works once the full-screen controls are bound. A fade-out uses an accelerating 1000 ms
     * alpha from 1 to 0, and a fade-in uses a decelerating alpha from 0 to 1.
     */
    private void toggleControls() {
        
        if (toolsLayout.getVisibility() == View.VISIBLE) {
            Animation animation = new AlphaAnimation(1, 0);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(1000);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(animation);
            // Both views share one AnimationSet so that they fade in step.
            channelInfoLayout.setAnimation(animationSet);
            toolsLayout.setAnimation(animationSet);
            channelInfoLayout.setVisibility(View.GONE);
            toolsLayout.setVisibility(View.GONE);
        } else {
            // The views are made visible before the fade-in is attached, so the rising alpha is
            // drawn on views that are already shown.
            channelInfoLayout.setVisibility(View.VISIBLE);
            toolsLayout.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(0, 1);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(1000);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(animation);
            channelInfoLayout.setAnimation(animationSet);
            toolsLayout.setAnimation(animationSet);
        }
    }
    
    /**
     * Only stores the value. The controls change on the next updateLayout call, from onCreateView
     * or a configuration change.
     */
    public final void setScreenMode(int screenMode)
    {
        this.screenMode = screenMode;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait change the mode. Any other orientation keeps the old mode
        // but still rebinds the controls below.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            /**
             * 0 is full screen mode<br>
             * 1 is normal screen mode
             */
            this.screenMode = 0;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.screenMode = 1;
        }
        updateLayout();
    }

    /**
     * Requires rootView, videoView and previewGif from onCreateView. It shows the control group
     * for screenMode, hides the other group, and repoints every control field at that group's
     * views.
     */
    protected void updateLayout() {

        // Hides the seek bar row bound by the previous call. On the first call the field is still
        // null, hence the check.
        if (seekBarLayout != null)
            seekBarLayout.setVisibility(View.GONE);
        if (screenMode == 0) {
            rootView.findViewById(R.id.lytInformation2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.lytTools2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.lytInformation).setVisibility(View.GONE);
            
            ImageView image = (ImageView) rootView.findViewById(R.id.imgChannel2);
            
            // Loads imageUrl into the full-screen channel image. A gallery icon shows while
            // loading and a report icon shows on failure.
            Picasso.with(activity).load(imageUrl)
                .placeholder(android.R.drawable.ic_menu_gallery)
                .error(android.R.drawable.ic_menu_report_image)
                .into(image);
            
            channelInfoLayout = (RelativeLayout) rootView.findViewById(R.id.lytInformation2);

            playButton = (ImageButton) rootView.findViewById(R.id.btnPlay2);
            pauseButton = (ImageButton) rootView.findViewById(R.id.btnPause2);
            stopButton = (ImageButton) rootView.findViewById(R.id.btnStop2);
            nextButton = (ImageButton) rootView.findViewById(R.id.btnNext2);
            previousButton = (ImageButton) rootView.findViewById(R.id.btnPrevious2);
            fullScreenButton = (ImageButton) rootView.findViewById(R.id.btnFullScreen2);
            
            speedRateSpinner = (Spinner) rootView.findViewById(R.id.spnSpeedRate2);
            
            nextProgramText = (TextView) rootView.findViewById(R.id.tvNextProgram2);
            prevProgramText = (TextView) rootView.findViewById(R.id.tvPrevProgram2);
            programDateText = (TextView) rootView.findViewById(R.id.tvProgramDate2);
            programNameText = (TextView) rootView.findViewById(R.id.tvProgramName2);
            programPeriodText = (TextView) rootView.findViewById(R.id.tvProgramPeriodTime2);
            playbackSeekBar = (SeekBar) rootView.findViewById(R.id.prgSeekBarPlayback2);
            seekBarLayout = (LinearLayout) rootView.findViewById(R.id.lytSeekBarPlayback2);
            
            fullScreenButton.setImageResource(R.drawable.selector_smallscreen_button);
            
            toolsLayout = (LinearLayout) rootView.findViewById(R.id.lytTools2);

            channelInfoLayout.setOnClickListener(this);
            
            // Posted to the main looper, so the two views are made visible in a later message,
            // after this method has returned.
            Runnable layoutRunnable = new Runnable() {

                @Override
                public void run() {
                    toolsLayout.setVisibility(View.VISIBLE);
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            };
            
            Handler mainHandler = new Handler(activity.getMainLooper()); 
            mainHandler.post(layoutRunnable);
            
        }
        else
        {
            rootView.findViewById(R.id.lytInformation2).setVisibility(View.GONE);
            rootView.findViewById(R.id.lytTools2).setVisibility(View.GONE);
            rootView.findViewById(R.id.lytInformation).setVisibility(View.VISIBLE);
            
            infoLayout = (LinearLayout) rootView.findViewById(R.id.lytInformation);

            playButton = (ImageButton) rootView.findViewById(R.id.btnPlay);
            pauseButton = (ImageButton) rootView.findViewById(R.id.btnPause);
            stopButton = (ImageButton) rootView.findViewById(R.id.btnStop);
            nextButton = (ImageButton) rootView.findViewById(R.id.btnNext);
            previousButton = (ImageButton) rootView.findViewById(R.id.btnPrevious);
            fullScreenButton = (ImageButton) rootView.findViewById(R.id.btnFullScreen);
            
            speedRateSpinner = (Spinner) rootView.findViewById(R.id.spnSpeedRate);
            
            nextProgramText = (TextView) rootView.findViewById(R.id.tvNextProgram);
            prevProgramText = (TextView) rootView.findViewById(R.id.tvPrevProgram);
            programDateText = (TextView) rootView.findViewById(R.id.tvProgramDate);
            programNameText = (TextView) rootView.findViewById(R.id.tvProgramName);
            programPeriodText = (TextView) rootView.findViewById(R.id.tvProgramPeriodTime);
            playbackSeekBar = (SeekBar) rootView.findViewById(R.id.prgSeekBarPlayback);
            seekBarLayout = (LinearLayout) rootView.findViewById(R.id.lytSeekBarPlayback);
            
            fullScreenButton.setImageResource(R.drawable.selector_fullscreen_button);
        }
        
        // Listeners are attached again because the fields may now point at the other group's
        // buttons.
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);

        // The play and pause visibility is carried over to the new group. While playing, the video
        // layout is recomputed for the new view size.
        if (isPlaying) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            videoView.setVideoLayout(videoLayoutMode, aspectRatio);
        }
        
        // Audio sources show the animated preview in place of video and hide the full-screen
        // button.
        if (sourceType == MediaType.LOCAL_AUDIO || sourceType == MediaType.STREAM_AUDIO) {
            previewGif.setVisibility(View.VISIBLE);
            fullScreenButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("SAMIM_VideoViewFragment", "surfaceChanged called");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("SAMIM_VideoViewFragment", "surfaceCreated called");
        // The player is opened only once a surface exists. The progress bar stays visible until
        // onPrepared or onError hides it.
        openSource();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("SAMIM_VideoViewFragment", "surfaceDestroyed called");
        // Losing the surface pauses playback through stopPlayback. The player itself is not
        // released here.
        stopPlayback();
    }

    public final void setSourceType(MediaType source)
    {
        this.sourceType = source;
    }
    
    public final void setSourceUrl(String filePath) {
        this.sourceUrl = filePath;
    }

    public final String getSourceUrl() {
        return this.sourceUrl;
    }
    
    public final void setFullScreenListener(FullScreenListener listener) {
        this.fullScreenListener = listener;
    }
    
    /**
     * Sets the same mode as the field's default. The change takes effect at the next startPlayback
     * or rebinding.
     */
    public final void setFitLayout() {
        this.videoLayoutMode = 1;
    }
    
    /**
     * Stays in force until the fragment is recreated, since no method here sets the ratio back to
     * 1.333.
     */
    public final void setWideLayout() {
        this.aspectRatio = 1.777F;
    }

    protected final void openSource() {

        // Resetting first clears prepared, so clicks stay ignored until the new source reports
        // onPrepared.
        resetPlayer();

        try {
            switch (sourceType) {
                case LOCAL_AUDIO:
                    if (sourceUrl == "") {
                    }
                    break;
                case LOCAL_VIDEO:
                    if (sourceUrl == "") {
                    }
                    break;
                case STREAM_AUDIO:
                    break;
                case STREAM_VIDEO:
                    if (sourceUrl == "") {
                    }
                    break;
                default:
                    break;
            }

            // Surrounding whitespace is trimmed before parsing. If sourceUrl is null, the
            // exception is caught and logged below, nothing is opened, and the progress bar shown
            // by surfaceCreated stays visible.
            videoView.setVideoURI(Uri.parse(sourceUrl.trim()));
            
            videoView.setHardwareDecoder(false);
            
            videoView.setBufferSize(1024);
            
            videoView.setMediaController(null);
            videoView.setOnBufferingUpdateListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnPreparedListener(this);
            videoView.setOnSeekCompleteListener(this);
            videoView.setOnInfoListener(this);
            videoView.setOnErrorListener(this);
            // Hardware volume keys then adjust the music stream while this activity is in front.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        } catch (Exception exc) {
            Log.e("SAMIM_VideoViewFragment", "error: " + exc.getMessage(), exc);
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps this instance across activity recreation, so the source, mode and layout fields
        // survive a rotation.
        setRetainInstance(true);
        this.activity = activity;

        if (!LibsChecker.checkVitamioLibs(activity))
            return;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d("SAMIM_VideoViewFragment", "onBufferingUpdate percent:" + percent);
    }

    @Override
    public void onClick(View v) {

        // Until the player is prepared, every click, including the preview tap, is dropped.
        if (prepared) {
            if (v.equals(playButton)) {
                startPlayback();
            } else if (v.equals(pauseButton)) {
                pausePlayback();
            } else if (v.equals(stopButton)) {
                stopPlayback();
            } else if (v.equals(fullScreenButton)) {

                // Assumes setFullScreenListener was called, because the listener is invoked
                // without a null check.
                fullScreenListener.onFullScreenRequested();
                
                if (screenMode == 0) {
                    videoLayoutMode = 1;
                } else {
                    videoLayoutMode = 1;
                }
            } else if (v.equals(previewGif) || v.equals(channelInfoLayout)){
                if (screenMode == 0) {

                    toggleControls();
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("SAMIM_VideoViewFragment", "onCompletion called");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A null container means the fragment is not being placed in a view, so it creates no UI.
        if (container == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.frg_player2, container, false);

        videoView = (VideoView) rootView.findViewById(R.id.srfPreview);
        previewGif = (GifView) rootView.findViewById(R.id.imgPreview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.prgPreview);

        videoView.setOnTouchListener(this);
        previewGif.setOnClickListener(this);

        // The GIF view is drawn on a software layer before its resource is loaded.
        previewGif.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        previewGif.loadResource();

        surfaceHolder = videoView.getHolder();
        // The surface callbacks drive playback: surfaceCreated opens the source and
        // surfaceDestroyed pauses it.
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);

        // Must run after the view lookups above, because updateLayout and the playback methods use
        // them.
        updateLayout();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pausing goes through the view fields, so it is only done when playback was started.
        if (isPlaying) {
            stopPlayback();
        }
        resetPlayer();
    }


    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        String errorMessage;

        // The dialog is shown only while the video view is attached to a window. Otherwise the
        // method only hides the progress bar.
        if (videoView.getWindowToken() != null) {

            // 200: invalid progressive playback, -110: timed out
            if (what == 200) {
                errorMessage = getResources().getString(R.string.VideoView_error_text_invalid_progressive_playback);
            } else {
                errorMessage = getResources().getString(R.string.VideoView_error_text_unknown);
                // For example, what 1 with extra -110 ends with the timeout text, and what 200
                // gives the progressive-playback text whatever extra is.
                if (extra == -110) {
                    errorMessage = getResources().getString(R.string.VideoView_error_text_timeout);
                }
            }

            String title = getResources().getString(R.string.VideoView_error_title);

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            // The button label is looked up by resource name at run time. setCancelable(false)
            // forces the user to press it, which pauses and resets through
            // ErrorDialogClickListener.
            alertBuilder.setTitle(title).setMessage(errorMessage).setPositiveButton(getResources().getIdentifier("VideoView_error_button", "string", getActivity().getPackageName()), new ErrorDialogClickListener(this)).setCancelable(false).show();
        }

        progressBar.setVisibility(View.GONE);
        // Returning true reports the error as handled by this fragment.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Every info event is reported as handled, and none of them is acted on.
        return true;
    }
    
    /**
     * The layout is applied just before start, so any ratio or mode set since the last start takes
     * effect here.
     */
    private void startPlayback() {
        Log.d("SAMIM_VideoViewFragment", "startVideoPlayback");
        videoView.setVideoLayout(videoLayoutMode, aspectRatio);
        videoView.start();
        isPlaying = true;
        previewGif.play();
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Zeroes the positions, clears the prepared and loading flags, and releases the player. The
     * null check lets onPause and onDestroy call it before a view exists.
     */
    final void resetPlayer() {
        lastPosition = 0;
        seekTarget = 0;
        prepared = false;
        loading = false;
        if (videoView != null)
            videoView.release(true);
    }

    /**
     * Has no null checks, so it needs onCreateView to have bound the video view, preview and
     * buttons.
     */
    final void pausePlayback() {
        Log.d("SAMIM_VideoViewFragment", "pauseVideoPlayback");
        videoView.pause();
        isPlaying = false;
        previewGif.pause();
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * Stopping is the same as pausing. The player is released only by resetPlayer.
     */
    private void stopPlayback() {
        Log.d("SAMIM_VideoViewFragment", "stopVideoPlayback");
        pausePlayback();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Remembers that playback was running before it is paused. The player is then reset, so
        // prepared is false until a new onPrepared.
        if (isPlaying)
            resumeOnStart = true;
        
        pausePlayback();
        
        resetPlayer();

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d("SAMIM_VideoViewFragment", "onPrepared called");
        // Prepared is set before startPlayback so that button clicks are accepted from now on.
        prepared = true;
        startPlayback();

        Runnable r = new Runnable() {

            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        };
        // Hiding the progress bar is posted to the activity's main looper, so the view change runs
        // on the main thread.
        Handler h = new Handler(activity.getMainLooper());
        h.post(r);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts playback only if onPause found it running.
        if (resumeOnStart)
            startPlayback();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.d("SAMIM_VideoViewFragment", "onSeekComplete called");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // In full-screen mode a touch-down on the video toggles the controls and consumes the
        // event. Any other touch returns false and is not consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN && v.equals(videoView)) {
            
            if (screenMode == 0)
            {
                toggleControls();
                return true;
            }
        }
        return false;
    }
}
