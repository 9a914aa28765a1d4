// Stand-in for Vitamio's VideoView: the real view plays streams through native device code that
// cannot load on the JVM. This one decodes and draws nothing; it reports a set source as prepared
// (posted to the main looper), and keeps the playing state and the position.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.MediaController;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {

    private Uri uri;
    private boolean playing;
    private long position;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoURI(final Uri uri) {
        this.uri = uri;
        playing = false;
        position = 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uri != null && uri == VideoView.this.uri && preparedListener != null) {
                    preparedListener.onPrepared(null);
                }
            }
        });
    }

    public void setHardwareDecoder(boolean hardware) {
    }

    public void setBufferSize(int size) {
    }

    public void setMediaController(MediaController controller) {
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
    }

    public void release(boolean clearTargetState) {
        uri = null;
        playing = false;
        position = 0;
    }

    public void setVideoLayout(int layout, float aspectRatio) {
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long msec) {
        position = msec;
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(null);
        }
    }

    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return position;
    }
}
