/*
 * Checks with Robolectric that each launcher button starts ChannelsActivity with its type label as
 * "channel_type".
 */
package tv.ir.easymedia.iranseda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.ir.easymedia.iranseda.activity.ChannelsActivity;
import tv.ir.easymedia.iranseda.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheChannelsOfTheTappedType() {
        // setup() takes the activity through create, start and resume, so the layout and click
        // listeners exist.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button tv = activity.findViewById(R.id.btnTv);
        Button radio = activity.findViewById(R.id.btnRadio);
        assertEquals(activity.getString(R.string.main_tv), tv.getText().toString());

        tv.performClick();
        // getNextStartedActivity takes the next recorded Intent off the queue, so the radio check
        // below reads the second one.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("TV", started.getStringExtra("channel_type"));

        radio.performClick();
        assertEquals("Radio", shadowOf(activity).getNextStartedActivity().getStringExtra("channel_type"));
    }
}
