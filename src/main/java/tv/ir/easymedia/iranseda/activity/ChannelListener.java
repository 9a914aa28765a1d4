package tv.ir.easymedia.iranseda.activity;

import org.json.JSONObject;

import ir.ralletro.net.JsonCallback;
import tv.ir.easymedia.iranseda.ErrorHelper;
import tv.ir.easymedia.iranseda.epg.ChannelRepository;

/**
 * Loads the channel list answer into the repository, then shows the channels; a failed or empty
 * answer has no channel of the screen's type, and the user is told the server can't be reached.
 */
final class ChannelListener implements JsonCallback {

    final ChannelsActivity activity;

    ChannelListener(final ChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(final JSONObject json) {
        // The instance is taken before the static load and then asked for channels.
        ChannelRepository repository = ChannelRepository.getInstance(activity);
        ChannelRepository.loadChannels(json);
        // Only channels of this screen's type count. An answer holding only other types also shows
        // the error.
        if (repository.getChannels(ChannelsActivity.channelType).isEmpty()) {
            ErrorHelper.showError(activity);
        } else {
            activity.loadChannels();
        }
    }
}
