/*
 * Shows the launcher's two buttons and starts ChannelsActivity with the chosen type's label as the
 * "channel_type" extra.
 */
package tv.ir.easymedia.iranseda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import tv.ir.easymedia.iranseda.R;
import tv.ir.easymedia.iranseda.epg.ChannelType;

/**
 * The launcher: opens the channels screen for TV or for radio.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        findViewById(R.id.btnTv).setOnClickListener(this);
        findViewById(R.id.btnRadio).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any view other than the TV button means radio, so only these two buttons can use this
        // listener.
        ChannelType type = view.getId() == R.id.btnTv ? ChannelType.TV : ChannelType.RADIO;
        Intent intent = new Intent(this, ChannelsActivity.class);
        // The label string is passed, not the enum; StartTest expects "TV" and "Radio".
        intent.putExtra("channel_type", type.getLabel());
        startActivity(intent);
    }
}
