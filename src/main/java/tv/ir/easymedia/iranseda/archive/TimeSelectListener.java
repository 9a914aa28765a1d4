/*
 * Switches the live fragment to the stream at the chosen spinner position, reopening the source
 * only when that stream's URL differs from the current one.
 */
package tv.ir.easymedia.iranseda.archive;

import android.view.View;
import android.widget.AdapterView;

import tv.ir.easymedia.iranseda.epg.StreamInfo;

final class TimeSelectListener implements AdapterView.OnItemSelectedListener {
    final LiveChannelFragment parent;

    TimeSelectListener(LiveChannelFragment parent) {
        this.parent = parent;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
        // An empty streams list means the spinner holds only its placeholder entry, so nothing is
        // switched.
        if (this.parent.channel.streams.size() != 0) {
            String path = ((StreamInfo) this.parent.channel.streams.get(selectedItemPosition)).url;
            // Equal URLs skip openSource, so reselecting the playing stream does not restart it.
            if (this.parent.getSourceUrl().compareTo(path) != 0) {
                this.parent.setSourceUrl(path);
                this.parent.openSource();
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // Non needed implementation
    }
}
