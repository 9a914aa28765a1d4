/*
 * Receives the JSON reply to an archive search and parses it into the fragment's archive list. It
 * then builds a fresh adapter with a new action listener and sets it on the list. On success, the
 * status bar with the search description replaces the finder panel and both slide animations
 * start.
 */
package tv.ir.easymedia.iranseda.archive;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import ir.ralletro.net.JsonCallback;
import tv.ir.easymedia.iranseda.ErrorHelper;
import tv.ir.easymedia.iranseda.adapter.ArchiveAdapter;
import tv.ir.easymedia.iranseda.epg.ProgramListLoader;

/**
 * Callback for doing tasks on reading archive items
 */
final class ArchiveLoadCallback implements JsonCallback {
    final String dateText;
    final String statusText;

    final ArchiveFragment fragment;

    /**
     * Initializes new ArchiveLoadCallback
     *
     * @param inOuter        Fragment to received data
     * @param inDateText     Archive date
     * @param inDateStatText Archive date status
     */
    ArchiveLoadCallback(ArchiveFragment inOuter, String inDateText, String inDateStatText) {
        fragment = inOuter;
        dateText = inDateText;
        statusText = inDateStatText;
    }

    @Override
    public final void onResponse(JSONObject response) {
        // The loader receives the date text that was formatted for this search.
        ProgramListLoader parser =
                new ProgramListLoader(fragment.getActivity(), this.dateText);
        try {
            parser.loadPrograms(response);
            // The archive list is stored before the adapter is built, so the row action listener's
            // later read of fragment.archives matches the rows on screen.
            fragment.archives = parser.getPrograms();
            fragment.archiveAdapter =
                    new ArchiveAdapter(fragment.getActivity(), fragment.archives,
                            ArchiveFragment.createActionListener(fragment));
            fragment.archiveList.setAdapter(fragment.archiveAdapter);
        } catch (JSONException e) {
            // A parse failure shows the error dialog and returns before any panel change. The
            // finder stays open, and the previous list and adapter remain.
            e.printStackTrace();
            ErrorHelper.showError(fragment.getActivity());
            return;
        }

        // Update status text
        fragment.dateStatusText.setText(this.statusText);
        fragment.finderLayout.setVisibility(View.GONE);
        fragment.statusBarLayout.setVisibility(View.VISIBLE);

        // Start animation
        fragment.slideInAnimation.start();
        fragment.slideOutAnimation.start();
    }
}
