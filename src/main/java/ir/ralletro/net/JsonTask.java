/*
 * Runs one HTTP request on a worker thread, turns a 2xx reply body into a JSONObject and hands it
 * to the callback on the UI thread. The RequestListener captured at construction hears onStart
 * before the request and onFinish after the callback. The request object arrives as the first
 * execute argument, and its class picks the call; any failure yields null.
 */
package ir.ralletro.net;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

final class JsonTask extends AsyncTask<Object, Void, JSONObject> {

    private JsonCallback callback;
    // The listener of the request that made this task, which a later request leaves alone
    private final RequestListener listener = ServerRequest.listener;

    public JsonTask(final JsonCallback callback) {
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(final Object... args) {
        return executeJsonRequest(args);
    }

    @Override
    protected void onPostExecute(final JSONObject json) {
        // The callback runs before onFinish, so the listener is told only after the response has
        // been handled.
        callback.onResponse(json);
        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Only params[0] is used; a POST, PUT or GET is cast and sent through the same client.
     */
    private static JSONObject executeJsonRequest(final Object... params) {
        JSONObject json = null;
        try {
            final HttpParams httpParameters = new BasicHttpParams();
            // Only the connection attempt is limited to 30 seconds; no read timeout is set here.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
            final HttpClient client = new DefaultHttpClient(httpParameters);
            HttpResponse getResponse = null;
            if (params[0] instanceof HttpPost) {
                final HttpPost request = (HttpPost) params[0];
                getResponse = client.execute(request);
            } else if (params[0] instanceof HttpPut) {
                final HttpPut request = (HttpPut) params[0];
                getResponse = client.execute(request);
            } else if (params[0] instanceof HttpGet) {
                final HttpGet request = (HttpGet) params[0];
                getResponse = client.execute(request);
            }

            // Any 2xx status counts as success.
            if (getResponse.getStatusLine().getStatusCode() >= 200
                    && getResponse.getStatusLine().getStatusCode() < 300) {
                final HttpEntity responseEntity = getResponse.getEntity();
                final InputStream inputStream = responseEntity.getContent();
                String responseString = "Did not work!";
                if (inputStream != null) {
                    final BufferedReader buf =
                            new BufferedReader(new InputStreamReader(inputStream));
                    responseString = "";
                    String line;
                    while ((line = buf.readLine()) != null) {
                        // Lines are joined without separators, which JSON parsing tolerates, since
                        // line breaks between tokens are only whitespace.
                        responseString += line;
                    }
                    inputStream.close();
                }
                json = new JSONObject(responseString);
            } else {
                // A non-2xx status becomes an object whose result key holds Failed, because
                // org.json accepts unquoted names and values.
                json = new JSONObject("{result:Failed}");
            }
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
