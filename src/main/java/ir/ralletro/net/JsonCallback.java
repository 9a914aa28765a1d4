/*
 * Receives a JsonTask result on the UI thread, which is null when the request failed.
 */
package ir.ralletro.net;

import org.json.JSONObject;

public interface JsonCallback {

    public void onResponse(final JSONObject json);
}
