/*
 * Lists channels in row_channels rows with a logo and a title, and frames the logo of the selected
 * position. The channel list is held here rather than passed to ArrayAdapter, so count, item and
 * id come from the overrides below. An empty list still reports one row, which getView fills with
 * the no_data text. The selected position is static and changes only through setSelectedPosition.
 */
package tv.ir.easymedia.iranseda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tv.ir.easymedia.iranseda.R;
import tv.ir.easymedia.iranseda.epg.Channel;

public final class ChannelListAdapter extends ArrayAdapter {
    /**
     * Static, so one selection holds across all instances; it starts at 0, which frames the first
     * row.
     */
    private static int selectedPosition;
    private Context context;
    private ArrayList channels;

    static {
        selectedPosition = 0;
    }

    public ChannelListAdapter(Context context, ArrayList channels) {
        super(context, R.layout.row_channels);
        this.context = context;
        // A null list becomes an empty one, which produces the single placeholder row.
        this.channels = channels != null ? channels : new ArrayList();
    }


    /**
     * Only stores the position; rows pick up the new frame the next time they are bound.
     */
    public static void setSelectedPosition(final int position) {
        selectedPosition = position;
    }


    public final Channel getChannel(final int position) {
        return (Channel) channels.get(position);
    }

    @Override
    public final int getCount() {
        // Reporting 1 for an empty list keeps a row visible to carry the no-data message.
        return channels.size() > 0 ? channels.size() : 1;
    }

    @Override
    public final Object getItem(final int position) {
        return getChannel(position);
    }

    @Override
    public final long getItemId(final int position) {
        // An empty list gives id -1; otherwise the result is the channel's own id.
        return channels.size() == 0 ? -1 : ((Channel)channels.get(position)).id;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup viewGroup) {

        ChannelViewHolder channelViewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            );

            // The row is inflated with no parent, so the root layout parameters in row_channels
            // are not applied.
            convertView = inflater.inflate(R.layout.row_channels, null);

            channelViewHolder = new ChannelViewHolder();
            channelViewHolder.title = (TextView) convertView.findViewById(R.id.txtTitle);
            channelViewHolder.logo = (ImageView) convertView.findViewById(R.id.imgChannels);

            convertView.setTag(channelViewHolder);
        
        } else {
            channelViewHolder = (ChannelViewHolder) convertView.getTag();
        }
        // The selection frame is set on every bind, so a reused row shows its own position's frame
        if (selectedPosition == position) {
            channelViewHolder.logo.setBackgroundResource(R.drawable.frame_active);
        } else {
            channelViewHolder.logo.setBackgroundResource(R.drawable.frame);
        }

        if (channels.size() <= 0) {
            channelViewHolder.title.setText(context.getString(R.string.no_data));
        } else {
            Channel channel = (Channel) channels.get(position);
            channelViewHolder.title.setText(channel.title);
            // The logo view's tag carries the channel's streams for code that reads the tag later.
            channelViewHolder.logo.setTag(channel.streams);

            // The logo URL is trimmed of surrounding whitespace before loading.
            Picasso.with(context)
                    .load(channel.logo.trim())
                    .placeholder(android.R.drawable.ic_menu_gallery)
                    .error(android.R.drawable.ic_menu_report_image)
                    .into(channelViewHolder.logo);
        }

        return convertView;
    }


}
