/*
 * Turns a channel-list XML document into the JSON shape that ChannelRepository.loadChannels reads,
 * so one loader serves both formats. Each channel's attributes become a JSON object, with its
 * metadata and streams children collected as arrays. The repository is loaded before the activity
 * shows the channels and the player.
 */
package tv.ir.easymedia.iranseda.activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import ir.ralletro.net.XmlCallback;
import tv.ir.easymedia.iranseda.ErrorHelper;
import tv.ir.easymedia.iranseda.epg.ChannelRepository;

/**
 * Reads a channel-list document into the repository, then shows the channels. Its elements and
 * attributes are named as the keys of the JSON list: channels/channel(id, type, logo), with
 * metadata(lang)/terms(title) and streams(video_quality, audio_quality, stream) inside.
 */
final class XmlChannelListener implements XmlCallback {

    final ChannelsActivity_Backup activity;

    XmlChannelListener(final ChannelsActivity_Backup activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(final Document xml) {
        // A null document stops here with the error message; nothing is loaded or shown.
        if (xml == null) {
            ErrorHelper.showError(activity);
            return;
        }
        try {
            JSONArray channels = new JSONArray();
            NodeList channelNodes = xml.getElementsByTagName("channel");
            for (int i = 0; i < channelNodes.getLength(); i++) {
                Element channel = (Element) channelNodes.item(i);
                JSONObject item = attributes(channel);
                JSONArray metadata = new JSONArray();
                // getElementsByTagName searches all descendants, not only direct children.
                NodeList metaNodes = channel.getElementsByTagName("metadata");
                for (int j = 0; j < metaNodes.getLength(); j++) {
                    Element meta = (Element) metaNodes.item(j);
                    // Only the first terms element of each metadata is read; its attributes nest
                    // under the key "terms".
                    metadata.put(attributes(meta).put("terms",
                            attributes((Element) meta.getElementsByTagName("terms").item(0))));
                }
                JSONArray streams = new JSONArray();
                NodeList streamNodes = channel.getElementsByTagName("streams");
                for (int j = 0; j < streamNodes.getLength(); j++) {
                    streams.put(attributes((Element) streamNodes.item(j)));
                }
                // put returns the same JSONObject, so the chain adds both arrays to item.
                channels.put(item.put("metadata", metadata).put("streams", streams));
            }
            // Called only for its effect; its result is not kept.
            ChannelRepository.getInstance(activity);
            ChannelRepository.loadChannels(new JSONObject().put("channels", channels));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.loadChannels();
        activity.showPlayer();
    }

    /**
     * Copies every attribute as a string value; child elements and text are not read.
     */
    private static JSONObject attributes(final Element element) throws JSONException {
        JSONObject object = new JSONObject();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            object.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        return object;
    }
}
