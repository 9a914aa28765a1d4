/*
 * Renders programme-guide rows with title, start time and archive status, reusing row views
 * through an EpgViewHolder kept in each row's tag. For each ProgramEntry, the start string is
 * parsed in the US pattern MM/dd/yyyy hh:mm:ss a, and the end is the start plus the duration in
 * seconds, less 100 ms. Both are compared with the current time. A programme on air is highlighted
 * with a speaker icon, one that began at most one whole hour ago shows the archiving label, an
 * older one shows the archived label, and a future one shows a clock icon. The ArchiveStatus text
 * set first is overwritten in every one of these branches.
 */
package tv.ir.easymedia.iranseda.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import ir.ralletro.timeformat.TimeFormatter;
import tv.ir.easymedia.iranseda.R;
import tv.ir.easymedia.iranseda.epg.ArchiveStatus;
import tv.ir.easymedia.iranseda.epg.ProgramEntry;

public final class EpgAdapter extends ArrayAdapter
{

    /**
     * The superclass receives data as given, while items is replaced by an empty list when data is
     * null, so items is never null afterwards.
     */
    public EpgAdapter(final Context context, final ArrayList data)
    {
        super(context, R.layout.row_epg, data);
        items = data;
        if (items == null)
            items = new ArrayList();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View row;
        EpgViewHolder holder;
        if (convertView == null)
        {
            // Inflated with no parent; the holder and its four views are created once per inflated
            // row and found again through the tag.
            row = ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.row_epg, null);
            holder = new EpgViewHolder(this);
            holder.statusText = (TextView) row.findViewById(R.id.txtStatus);
            holder.nameText = (TextView) row.findViewById(R.id.txtName);
            holder.startTimeText = (TextView) row.findViewById(R.id.txtStartTime);
            holder.statusImage = (ImageView) row.findViewById(R.id.imgStatus);
            row.setTag(holder);
        } else
        {
            row = convertView;
            holder = (EpgViewHolder) row.getTag();
        }


        if (items.size() <= 0)
        {
            holder.nameText.setText(getContext().getString(R.string.no_data));
        } else
        {
            ProgramEntry entry = (ProgramEntry) items.get(position);
            holder.nameText.setText(entry.title);

            SimpleDateFormat format = new SimpleDateFormat(
                    "MM/dd/yyyy hh:mm:ss a", Locale.US);
            String date = entry.start;

            Calendar startCal = Calendar.getInstance();
            // A parse failure leaves startCal at the moment it was created, just before
            // currentCal, so such a row normally falls in the on-air branch when the duration is
            // positive.
            try
            {
                startCal.setTime(format.parse(date));
            } catch (ParseException e)
            {
                e.printStackTrace();
            }

            Calendar currentCal = Calendar.getInstance();
            holder.startTimeText.setText(TimeFormatter.formatMinutesSeconds(
                    startCal.get(Calendar.HOUR_OF_DAY),
                    startCal.get(Calendar.MINUTE)));
             holder.statusText.setText(ArchiveStatus.fromCode(entry.order).getLabel());
            holder.statusText.setTextColor(ArchiveStatus.fromCode(entry.order).getColor());
            holder.statusText.invalidate();

            // For a start of 20:00:00 and a duration of 1800, the end is 20:29:59.900, so at
            // 20:30:00 a programme starting then is on air and this one is not.
            Calendar endCal = Calendar.getInstance();
            endCal.setTimeInMillis(startCal.getTimeInMillis() + entry.duration
                    * 1000L - 100L);

            // Reset on every call, because a recycled row may still carry the on-air highlight.
            row.setBackgroundResource(R.color.transparent);

            if (((currentCal.compareTo(startCal) >= 0) && (currentCal
                    .compareTo(endCal) <= 0)))
            {
                holder.statusImage.setImageResource(R.drawable.ic_speaker);
                row.setBackgroundResource(R.drawable.shape_current_epg_bg);
                holder.statusText.setText(getContext().getString(R.string.epg_not_archive));
                holder.statusText.setTextColor(getContext().getResources().getColor(R.color.BLACK));

            } else
            {
                if (currentCal.compareTo(startCal) > 0)
                {
                    holder.statusImage.setImageResource(R.drawable.ic_check);

                    // The whole hours since the start, so a show of an earlier day counts them all
                    int hour = (int) ((currentCal.getTimeInMillis() - startCal.getTimeInMillis())
                            / DateUtils.HOUR_IN_MILLIS);
                    if (hour <= 1)
                    {
                        holder.statusText.setText(getContext().getString(R.string.epg_archiving));
                        holder.statusText.setTextColor(getContext().getResources().getColor(R.color.RED));
                    } else
                    {
                        if ((currentCal.compareTo(startCal) > 0))
                        {
                            if (hour > 1)
                            {
                                holder.statusText.setText(getContext().getString(R.string.epg_archived));
                                holder.statusText.setTextColor(getContext().getResources().getColor(R.color.RED_DARK));
                            }
                        }
                    }

                } else
                {
                    holder.statusImage.setImageResource(R.drawable.ic_time);
                    holder.statusText.setText(getContext().getString(R.string.epg_not_archive));
                    holder.statusText.setTextColor(getContext().getResources().getColor(R.color.BLACK));

                }
            }
        }
        return row;
    }

    private ArrayList items;


}
