package ir.ralletro.net;

import org.w3c.dom.Document;

public interface XmlCallback {

    /**
     * Called on the main thread. xml is null on a non-200 status or any error.
     */
    public void onResponse(final Document xml);
}
