/*
 * Callback that the video fragment fires when its full-screen button is pressed.
 */
package tv.ir.easymedia.iranseda.archive;

public interface FullScreenListener {

    void onFullScreenRequested();
}
