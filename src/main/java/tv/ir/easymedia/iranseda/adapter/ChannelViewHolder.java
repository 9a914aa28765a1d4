/*
 * Holds a channel row's logo and title views and is stored as the row's tag.
 */
package tv.ir.easymedia.iranseda.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class ChannelViewHolder {

    public ImageView logo;
    public TextView title;

}
