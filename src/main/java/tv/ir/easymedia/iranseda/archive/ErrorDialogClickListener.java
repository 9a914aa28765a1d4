/*
 * Handles the button on the playback error dialog. A click pauses the fragment's playback and then
 * resets its player, so the fragment is left unprepared.
 */
package tv.ir.easymedia.iranseda.archive;

import android.content.DialogInterface;

final class ErrorDialogClickListener implements DialogInterface.OnClickListener {

    final VideoViewFragment fragment;

    ErrorDialogClickListener(VideoViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        fragment.pausePlayback();
        fragment.resetPlayer();
    }
}
