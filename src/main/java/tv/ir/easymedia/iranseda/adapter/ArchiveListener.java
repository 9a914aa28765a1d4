/*
 * Callbacks raised by archive rows: onItemClick for a thumbnail tap and onDownloadClick for the
 * download button.
 */
package tv.ir.easymedia.iranseda.adapter;

import tv.ir.easymedia.iranseda.epg.ArchiveItem;

public interface ArchiveListener {
    public void onItemClick(final ArchiveItem item);
    public void onDownloadClick(final ArchiveItem item);
}
