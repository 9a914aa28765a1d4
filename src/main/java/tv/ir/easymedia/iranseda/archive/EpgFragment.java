/*
 * Shows one channel's program guide as a list. When the view is created, the fragment gets the
 * shared EpgLoader for the channel, registers itself and starts loading. Both the loaded and the
 * updated callbacks replace the list's adapter, and destroying the view releases the fragment from
 * the loader. setChannel must run before the view is created.
 */
package tv.ir.easymedia.iranseda.archive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tv.ir.easymedia.iranseda.R;
import tv.ir.easymedia.iranseda.adapter.EpgAdapter;
import tv.ir.easymedia.iranseda.epg.Channel;
import tv.ir.easymedia.iranseda.epg.EpgListener;
import tv.ir.easymedia.iranseda.epg.EpgLoader;

public final class EpgFragment extends Fragment implements EpgListener {
    private ListView epgList;
    private TextView emptyView;
    private Channel channel;

    public EpgFragment() {
        super();
    }

    /**
     * A new EpgAdapter is built on each call instead of updating the old one; epgList already
     * exists because the listener is registered only after it is found.
     */
    private void showEpg(ArrayList programs) {
        EpgAdapter epgAdapter = new EpgAdapter(getActivity(), programs);
        epgList.setAdapter(epgAdapter);
    }

    @Override
    public final void onProgramsLoaded(ArrayList programs) {
        showEpg(programs);
    }

    /**
     * Sets channel of mediaPath stream
     *
     * @param channel Channel relative to mediaPath
     */
    public final void setChannel(Channel channel) {
		this.channel = channel;
	}

    @Override
    public final void onProgramsUpdated(ArrayList programs) {
        showEpg(programs);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no channel there is no view and no loader registration, so no guide callbacks
        // arrive.
        if (container == null || channel == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.frg_epg, container, false);
        if (view != null) {
            epgList = (ListView) view.findViewById(R.id.lstEPG);
            // The empty view is android.R.id.empty from the layout and is shown while the list has
            // no rows.
            emptyView = (TextView) view.findViewById(android.R.id.empty);
            epgList.setEmptyView(emptyView);

			// The shared loader holds this fragment as listener until its view is destroyed; its
			// callbacks rebuild the adapter every time.
			EpgLoader loader = EpgLoader.getInstance(getActivity(), channel);
			loader.setListener(this);
			loader.load();
        }

        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        EpgLoader.release(this);
    }
}
