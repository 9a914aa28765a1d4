/*
 * Shows an animated image decoded from one fixed drawable resource. loadResource must run before
 * layout and drawing: it decodes the Movie and records the size that onMeasure reports, which is 0
 * by 0 until then. play and pause only set a flag that onDraw reads. While a movie is loaded,
 * onDraw calls invalidate on every pass, so the view keeps redrawing itself.
 */
package ir.ralletro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import tv.ir.easymedia.iranseda.R;

public class GifView extends View {

    private InputStream stream;
    private Movie movie;
    private int movieWidth, movieHeight;
    private long movieDuration;
    private long startTime;
    private int resourceId;
    private boolean playing = false;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void loadResource() {
        resourceId = R.drawable.img_equalizar;
        setFocusable(true);
        if (resourceId == 0)
            throw new NullPointerException("Gif Resource does not exist!");
        stream = getContext().getResources().openRawResource(resourceId);
        movie = Movie.decodeStream(stream);
        try {
            // The stream is closed right after decoding; a close failure is only printed.
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        movieWidth = movie.width();
        movieHeight = movie.height();
        movieDuration = movie.duration();
    }

    public final void play() {
        playing = true;
    }

    public final void pause() {
        playing = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long endTime;
        long timeOffset;
        long currentTime;
        int currentFrame;
        endTime = SystemClock.uptimeMillis();
        // The first draw starts the clock, so timing counts from then rather than from the call to
        // play.
        if (startTime == 0) {
            startTime = endTime;
        }
        if (movie != null) {
            int movieDuration = movie.duration();
            // A zero duration falls back to 1000 ms so the modulo below never divides by zero.
            int scalar = movieDuration == 0 ? 1000 : movieDuration;
            currentTime = 0L;
            if (playing) {
                timeOffset = endTime - startTime;
                // Elapsed time wraps at the duration: 2500 ms elapsed over a 1200 ms movie gives a
                // frame time of 100. While paused the time stays 0, which shows the first frame.
                currentFrame = (int) (timeOffset % scalar);
                currentTime = currentFrame;
            }
            movie.setTime((int) currentTime);
            movie.draw(canvas, 0, 0);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(movieWidth, movieHeight);
    }

}
