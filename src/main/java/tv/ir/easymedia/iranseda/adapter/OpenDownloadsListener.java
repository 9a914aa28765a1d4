/*
 * Opens DownloadActivity when an archive row's download progress area is tapped. The activity is
 * started from the adapter's context with a plain intent that adds no flags.
 */
package tv.ir.easymedia.iranseda.adapter;

import android.content.Intent;
import android.view.View;

import tv.ir.easymedia.iranseda.activity.DownloadActivity;

final class OpenDownloadsListener implements View.OnClickListener {

    final ArchiveAdapter adapter;

    OpenDownloadsListener(final ArchiveAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        Intent launchIntent = new Intent(adapter.getContext(), DownloadActivity.class);
        adapter.getContext().startActivity(launchIntent);
    }

}
