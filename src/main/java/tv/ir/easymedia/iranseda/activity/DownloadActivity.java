/*
 * Lists download items in a ListView that shows an empty view when there are none, starting the
 * download service singleton and filling a DownloadAdapter from ChannelListProvider's load.
 * Between onResume and onPause, one DownloadProgressListener is registered with CallbackRegistry
 * under codes 0 to 4 and is then removed under the same codes.
 */
package tv.ir.easymedia.iranseda.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import ir.ralletro.download.DownloadListener;
import ir.ralletro.download.DownloadService;
import ir.ralletro.net.CallbackRegistry;
import tv.ir.easymedia.iranseda.R;
import tv.ir.easymedia.iranseda.adapter.DownloadAdapter;
import tv.ir.easymedia.iranseda.epg.data.ChannelListProvider;

public class DownloadActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    /**
     * The raw list from ChannelListProvider.load, handed to the adapter together with a
     * DownloadItemListener for row actions.
     */
    List downloadItems;
    DownloadAdapter downloadAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_download);
        listView = (ListView) this.findViewById(R.id.lstDownload);
        listView.setEmptyView(this.findViewById(R.id.txtEmpty));
        // The service singleton is started on each onCreate, before the list is loaded.
        DownloadService.getInstance().start();
        downloadItems = new ChannelListProvider().load();
        downloadAdapter = new DownloadAdapter(
                this,
                downloadItems,
                new DownloadItemListener(this));
        listView.setAdapter(downloadAdapter);
    }

    @Override
    public void onClick(final View v) {

    }

    @Override
    public void onResume() {
        // Registration happens here and removal in onPause, so registry callbacks reach this
        // screen only while it is resumed.
        super.onResume();
        // Register for each download state code
        CallbackRegistry.getInstance().addListener(0, createListener());
        CallbackRegistry.getInstance().addListener(1, createListener());
        CallbackRegistry.getInstance().addListener(3, createListener());
        CallbackRegistry.getInstance().addListener(2, createListener());
        CallbackRegistry.getInstance().addListener(4, createListener());
        // Shows what changed while paused
        createListener().onDataChanged(0, null);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The same listener object as in onResume, which CallbackRegistry matches by identity
        CallbackRegistry.getInstance().removeListener(0, createListener());
        CallbackRegistry.getInstance().removeListener(1, createListener());
        CallbackRegistry.getInstance().removeListener(3, createListener());
        CallbackRegistry.getInstance().removeListener(2, createListener());
        CallbackRegistry.getInstance().removeListener(4, createListener());
    }

    /**
     * Built when the activity object is constructed, so it exists before the first onResume
     * registers it, and the identical object is available to onPause for removal.
     */
    private final DownloadListener listener = new DownloadProgressListener(this);

    /**
     * Returns the activity's one listener on every call.
     */
    private DownloadListener createListener() {
        return listener;
    }
}
