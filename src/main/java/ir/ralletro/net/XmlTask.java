/*
 * Fetches a reply on a worker thread and parses it into a DOM Document for the callback on the UI
 * thread. The captured RequestListener is told on start and again after the callback. The request
 * class decides which execute overload is used. Only status 200 is parsed, and every failure or
 * rejected status gives the callback null.
 */
package ir.ralletro.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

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
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

final class XmlTask extends AsyncTask<Object, Void, Document> {

    private XmlCallback callback;
    // The listener of the request that made this task, which a later request leaves alone
    private final RequestListener listener = XmlRequest.listener;

    public XmlTask(final XmlCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Document doInBackground(final Object... args) {
        return executeXmlRequest(args);
    }

    @Override
    protected void onPostExecute(final Document doc) {
        // Callback first, then onFinish, in the same order as JsonTask.
        callback.onResponse(doc);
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

    private static Document executeXmlRequest(final Object... params) {
        Document doc = null;
        try {
            final HttpParams httpParameters = new BasicHttpParams();
            // Allows 8 seconds to connect and 10 seconds of silence while reading before the
            // request fails.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);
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

            // Only exactly 200 is accepted, so other 2xx replies such as 204 are also logged and
            // return null.
            if (getResponse != null && getResponse.getStatusLine().getStatusCode() != 200) {
                Log.e("SAMIM_XML_SERVER_CONNECTION", "HTTP error, invalid server status code: " +
                        getResponse.getStatusLine());
                return null;
            }

            final HttpEntity responseEntity = getResponse.getEntity();
            final DocumentBuilderFactory documentBuilderFactory =
                    DocumentBuilderFactory.newInstance();
            // Turning off external entities stops the parser from loading outside resources named
            // in the reply; parsers without these features skip this step.
            try {
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // not every parser supports these features
            }
            final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            final InputSource is = new InputSource();
            // The body is decoded as UTF-8 into a string and parsed from characters, so any
            // encoding declared in the XML prologue is not used for decoding.
            is.setCharacterStream(new StringReader(EntityUtils.toString(responseEntity, "UTF-8")));
            doc = documentBuilder.parse(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doc;
    }
}
