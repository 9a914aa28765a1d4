/*
 * Starts an XML GET after the same connectivity check as ServerRequest and passes its listener to
 * the new XmlTask through a static field.
 */
package ir.ralletro.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.methods.HttpGet;

import ir.ralletro.error.NetworkException;
import tv.ir.easymedia.iranseda.ErrorHelper;

public final class XmlRequest {

    /**
     * Read by XmlTask while it is constructed, so it must be set before the task is created.
     */
    static RequestListener listener;

    public static void sendXmlRequest(RequestListener listener, final String uri,
                                      final XmlCallback callback) throws NetworkException {
        final ConnectivityManager connectivityManager = (ConnectivityManager)
                ErrorHelper.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        final boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if (!isConnected) {
            throw new NetworkException("SendRequestToServer: Can't connect to network");
        }
        XmlRequest.listener = listener;
        final HttpGet httpGet = new HttpGet(uri);
        // Unlike the JSON path, no User-Agent header is added.
        new XmlTask(callback).execute(httpGet);
    }
}
