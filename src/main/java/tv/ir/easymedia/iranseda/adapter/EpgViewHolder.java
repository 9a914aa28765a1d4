/*
 * Holds the four views of one guide row, so EpgAdapter finds them only once per inflated row, and
 * keeps the adapter that created it.
 */
package tv.ir.easymedia.iranseda.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class EpgViewHolder
{

    public TextView nameText, startTimeText, statusText;
    public ImageView statusImage;

    final EpgAdapter adapter;

    EpgViewHolder(final EpgAdapter epgAdapter)
    {
        adapter = epgAdapter;
    }


}
