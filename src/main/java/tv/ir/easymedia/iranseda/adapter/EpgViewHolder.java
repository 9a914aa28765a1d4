package tv.ir.easymedia.iranseda.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the row's child views so that recycled rows skip the findViewById calls.
 */
final class EpgViewHolder
{

    public TextView nameText, startTimeText, statusText;
    public ImageView statusImage;

    final EpgAdapter adapter;

    private EpgViewHolder(EpgAdapter cThis)
    {
        adapter = cThis;
    }

    /**
     * The byte argument is unused; it only exposes the private constructor within the package.
     */
    EpgViewHolder(EpgAdapter cThis, byte unused)
    {
        this(cThis);
    }


}
