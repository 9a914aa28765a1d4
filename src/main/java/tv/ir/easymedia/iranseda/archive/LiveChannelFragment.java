/*
 * Plays a live channel's stream and shows what is on air now. updateLayout fills the quality
 * spinner from the channel's streams, using audio quality for radio and video quality otherwise,
 * and registers with the shared EpgLoader. Program lists from the loader go to updateProgramInfo,
 * which fills the current program's name, date, length and neighbours, or hides them. Choosing a
 * quality switches the stream through TimeSelectListener. setChannel must run before updateLayout.
 */
package tv.ir.easymedia.iranseda.archive;

import android.view.View;
import android.widget.ArrayAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import ir.ralletro.calendar.date.CalendarDate;
import ir.ralletro.calendar.date.CalendarUtils;
import ir.ralletro.calendar.date.DateSelection;
import ir.ralletro.timeformat.TimeFormatter;
import tv.ir.easymedia.iranseda.MediaType;
import tv.ir.easymedia.iranseda.R;
import tv.ir.easymedia.iranseda.epg.Channel;
import tv.ir.easymedia.iranseda.epg.ChannelType;
import tv.ir.easymedia.iranseda.epg.EpgListener;
import tv.ir.easymedia.iranseda.epg.EpgLoader;
import tv.ir.easymedia.iranseda.epg.ProgramEntry;
import tv.ir.easymedia.iranseda.epg.StreamInfo;

/**
 * Live channel <Fragment> derived class.
 */
public final class LiveChannelFragment extends VideoViewFragment implements EpgListener {
    //Information about current playing channel
    Channel channel;

    /**
     * Initializes new LiveChannelFragment.
     */
    public LiveChannelFragment() {
        //Set default source path, type and screen layout
        setSourceUrl("rtmp://cdn.stream.example/live/channel");
        // Defaults: a URL picked in the quality spinner later replaces the source.
        setSourceType(MediaType.STREAM_VIDEO);
        setFitLayout();
        setWideLayout();
    }

    /**
     * Update channel program information
     */
    private void updateProgramInfo(ArrayList currentPrograms) {
        // Records whether any consecutive pair of entries enclosed the current time.
        boolean findPrg = false;
        // index marks the following entry, and each pair is (index - 1, index), so a list with
        // fewer than two entries never matches. The last entry has no following start and can
        // never be current. Example with starts 08:00, 09:00 and 10:00 at 09:30: index 1 fails,
        // index 2 matches, and the current program is the second entry, between the first and the
        // third.
        int index = 1;
        Calendar programStartTime = Calendar.getInstance();
        Calendar programEndTime = Calendar.getInstance();
        // currentTime is read once, so every pair is compared with the same instant.
        Calendar currentTime = Calendar.getInstance();

        // Start strings must use a 12-hour clock with AM/PM, for example "03/21/2014 08:30:00 PM",
        // read in Locale.US whatever the device's locale; a parse failure leaves the prior times in
        // place.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);

        while (index < currentPrograms.size()) {
            ProgramEntry nowProgram = (ProgramEntry) currentPrograms.get(index - 1);
            ProgramEntry nextProgram = (ProgramEntry) currentPrograms.get(index);
            try {
                programStartTime.setTime(dateFormat.parse(nowProgram.start));
                programEndTime.setTime(dateFormat.parse(nextProgram.start));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Both ends are inclusive, and the loop runs forward, so at an exact boundary the
            // earlier program is chosen.
            if ((currentTime.compareTo(programStartTime) >= 0) && (currentTime.compareTo(programEndTime) <= 0)) {
                findPrg = true;
                //show current program information, and the views an earlier miss hid
                nextProgramText.setVisibility(View.VISIBLE);
                prevProgramText.setVisibility(View.VISIBLE);
                programDateText.setVisibility(View.VISIBLE);
                programPeriodText.setVisibility(View.VISIBLE);
                programNameText.setText(nowProgram.title);

                // Calendar months start at 0, so one is added before converting to the Persian
                // date; the Persian month is 1-12 already.
                DateSelection programDate = CalendarUtils.toSelection(new CalendarDate(programStartTime.get(Calendar.YEAR), programStartTime.get(Calendar.MONTH) + 1, programStartTime.get(Calendar.DAY_OF_MONTH)));
                String datetime = TimeFormatter.formatDate(programDate.getYear(), programDate.getMonth(), programDate.getDay());
                datetime += " " + TimeFormatter.formatMinutesSeconds(programStartTime.get(Calendar.HOUR_OF_DAY), programStartTime.get(Calendar.MINUTE));
                programDateText.setText(datetime);

                // Integer division truncates: a duration of 5430 shows as 90 followed by the
                // minute word.
                long time = nowProgram.duration / 60;
                String showPeriod = String.valueOf(time) + " " + getResources().getString(R.string.minute_term);
                programPeriodText.setText(showPeriod);

                String nextStr = getResources().getString(R.string.next_progrm);
                String prevStr = getResources().getString(R.string.prev_program);

                // A previous title exists only when the current program is not the first entry,
                // that is, when index is above 1.
                prevStr += index > 1 ? ((ProgramEntry) currentPrograms.get(index - 2)).title : getResources().getString(R.string.epg_without_previous);
                nextStr += index != 0 ? nextProgram.title : getResources().getString(R.string.epg_without_previous);

                nextProgramText.setText(nextStr);
                prevProgramText.setText(prevStr);

                break;
            }
            index++;
        }

        // Reached when no pair matched, including empty and one-entry lists.
        if (!findPrg) {
            programNameText.setText(getResources().getString(R.string.epg_not_found));
            nextProgramText.setVisibility(View.INVISIBLE);
            prevProgramText.setVisibility(View.INVISIBLE);
            programDateText.setVisibility(View.INVISIBLE);
            programPeriodText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Update the player's layout
     */
    @Override
    protected final void updateLayout() {
        ArrayList speedRateList;

        // channel is dereferenced here, so setChannel must precede layout.
        imageUrl = channel.logo;
        super.updateLayout();

        //set player stream quality
        speedRateList = new ArrayList();
        // One spinner entry per stream, in list order, so a spinner position equals the stream
        // index that TimeSelectListener reads.
        for (int index = 0; index < channel.streams.size(); index++) {
            if (channel.type == ChannelType.RADIO) {
                speedRateList.add(((StreamInfo) channel.streams.get(index)).audioQuality);
            } else {
                speedRateList.add(((StreamInfo) channel.streams.get(index)).videoQuality);
            }
        }
        // With no streams the spinner still gets a single "auto" entry; TimeSelectListener ignores
        // it because the streams list is empty.
        if (speedRateList.size() == 0) {
            speedRateList.add("auto");
        }
        ArrayAdapter rateListAdapter = new ArrayAdapter(this.getActivity(), android.R.layout.simple_spinner_item, speedRateList);
        rateListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        speedRateSpinner.setAdapter(rateListAdapter);

        //show program information
        if (channel != null) {
            // Same shared-loader registration as the guide list; onDestroyView releases it.
            EpgLoader loader = EpgLoader.getInstance(getActivity(), channel);
            loader.setListener(this);
            loader.load();
        } else {
            programNameText.setText(getResources().getString(R.string.epg_not_found));
            nextProgramText.setVisibility(View.INVISIBLE);
            prevProgramText.setVisibility(View.INVISIBLE);
            programDateText.setVisibility(View.INVISIBLE);
            programPeriodText.setVisibility(View.INVISIBLE);
        }

        // Attached after the adapter is set, so it sees the final entries.
        speedRateSpinner.setOnItemSelectedListener(new TimeSelectListener(this));
    }

    @Override
    public final void onProgramsLoaded(ArrayList programs) {
        updateProgramInfo(programs);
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
        updateProgramInfo(programs);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        EpgLoader.release(this);
    }
}
