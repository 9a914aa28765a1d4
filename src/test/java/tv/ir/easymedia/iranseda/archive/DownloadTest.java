package tv.ir.easymedia.iranseda.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.ir.easymedia.iranseda.TestSupport.openChannels;
import static tv.ir.easymedia.iranseda.TestSupport.waitFor;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.ralletro.download.DownloadService;
import stubs.CatalogueServer;
import tv.ir.easymedia.iranseda.ErrorHelper;
import tv.ir.easymedia.iranseda.R;
import tv.ir.easymedia.iranseda.TestSupport;
import tv.ir.easymedia.iranseda.activity.ChannelsActivity;
import tv.ir.easymedia.iranseda.activity.DownloadActivity;
import tv.ir.easymedia.iranseda.epg.ArchiveItem;
import tv.ir.easymedia.iranseda.epg.DownloadItem;
import tv.ir.easymedia.iranseda.epg.data.ChannelListProvider;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView downloads(DownloadActivity activity) {
        return activity.findViewById(R.id.lstDownload);
    }

    private static View row(DownloadActivity activity) {
        return downloads(activity).getAdapter().getView(0, null, downloads(activity));
    }

    private static int status(int programId) {
        return new ChannelListProvider().findByProgramId(programId).status;
    }

    @Test
    public void recordingDownloadsStopsRestartsAndPlays() throws Exception {
        ChannelsActivity activity = openChannels("TV").get();
        ArchiveFragment archive = ArchiveTest.openArchive(activity);
        final ListAdapter rows = ArchiveTest.search(archive);
        final ArchiveItem item = (ArchiveItem) rows.getItem(0);
        final View[] row = {rows.getView(0, null, null)};
        row[0].findViewById(R.id.imgDownloadButton).performClick();
        waitFor(() -> status(item.id) == 1);
        row[0] = rows.getView(0, row[0], null);
        assertEquals(View.VISIBLE, row[0].findViewById(R.id.txtDownloadStatus).getVisibility());
        assertEquals(activity.getString(R.string.archive_downloading), text(row[0], R.id.txtDownloadStatus));
        assertEquals(View.VISIBLE, row[0].findViewById(R.id.lytDownloadProgress).getVisibility());
        assertTrue(text(row[0], R.id.txtDownloadProgress).endsWith("%"));
        assertEquals(View.INVISIBLE, row[0].findViewById(R.id.imgDownloadButton).getVisibility());
        row[0].findViewById(R.id.lytDownloadProgress).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());

        // The Downloads screen: stop while it runs, start when stopped, play when finished
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        assertEquals("شبکه یک", text(row(screen), R.id.txtDownloadTitle));
        assertEquals(View.VISIBLE, row(screen).findViewById(R.id.imgStopDownload).getVisibility());
        row(screen).findViewById(R.id.imgStopDownload).performClick();
        // The screen is told on the main thread after the state is saved
        waitFor(() -> row(screen).findViewById(R.id.imgStartDownload).getVisibility() == View.VISIBLE);
        assertEquals(3, status(item.id));
        assertEquals(((DownloadItem) downloads(screen).getAdapter().getItem(0)).getProgressPercent() + "%",
                text(row(screen), R.id.txtDownloadStatus));
        row(screen).findViewById(R.id.imgStartDownload).performClick();
        waitFor(() -> status(item.id) == 1);
        row(screen).findViewById(R.id.imgStopDownload).performClick();
        waitFor(() -> row(screen).findViewById(R.id.imgStartDownload).getVisibility() == View.VISIBLE);

        // Back in the archive, the stopped row offers its download button again, and it retries
        row[0] = rows.getView(0, row[0], null);
        assertEquals(View.VISIBLE, row[0].findViewById(R.id.imgDownloadButton).getVisibility());
        row[0].findViewById(R.id.imgDownloadButton).performClick();
        waitFor(() -> text(rows.getView(0, row[0], null), R.id.txtDownloadStatus)
                .equals(activity.getString(R.string.archive_downloaded)));
        waitFor(() -> row(screen).findViewById(R.id.imgPlayDownloadMedia).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.msg_download_status_exist_in_lib), text(row(screen), R.id.txtDownloadStatus));

        File file = ((DownloadItem) downloads(screen).getAdapter().getItem(0)).getFile();
        assertEquals(item.size * 1024L, file.length());
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        row(screen).findViewById(R.id.imgPlayDownloadMedia).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(file), viewer.getData());
        assertEquals("video/mp4", viewer.getType());

        // A finished row reused for a running download shows its progress bar again
        View finished = row(screen);
        ((DownloadItem) downloads(screen).getAdapter().getItem(0)).status = 1;
        assertEquals(View.VISIBLE, downloads(screen).getAdapter().getView(0, finished, downloads(screen))
                .findViewById(R.id.prgDownloadProgress).getVisibility());
    }

    @Test
    public void downloadLeftRunningResumesWhenTheArchiveOpens() throws Exception {
        DownloadItem left = new DownloadItem();
        left.programId = 103;
        left.channelName = "";
        left.downloadUrl = CatalogueServer.BASE + "/media/103.mp4";
        left.filePath = new File(ErrorHelper.getDownloadDirectory(), "103.mp4").getPath();
        left.status = 1;
        new ChannelListProvider().save(left);
        ArchiveTest.openArchive(openChannels("TV").get());
        waitFor(() -> status(103) == 5);
        assertEquals(90 * 1024L, left.getFile().length());
    }

    @Test
    public void missingRecordingFailsWithStartOfferedAndNoDownloadsShowsTheEmptyView() throws Exception {
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtEmpty).getVisibility());

        ArchiveItem missing = new ArchiveItem();
        missing.id = 7;
        missing.title = "ناموجود";
        missing.channelName = "";
        missing.download = CatalogueServer.BASE + "/media/7.mp4";
        DownloadService.getInstance().enqueue(missing);
        waitFor(() -> screen.findViewById(R.id.txtEmpty).getVisibility() == View.GONE
                && row(screen).findViewById(R.id.imgStartDownload).getVisibility() == View.VISIBLE);
        assertEquals(2, status(7));
        assertEquals(View.GONE, screen.findViewById(R.id.txtEmpty).getVisibility());
        assertEquals("ناموجود", text(row(screen), R.id.txtDownloadTitle));
        assertEquals(View.VISIBLE, row(screen).findViewById(R.id.imgStartDownload).getVisibility());
        assertEquals(View.INVISIBLE, row(screen).findViewById(R.id.imgPlayDownloadMedia).getVisibility());
    }
}
