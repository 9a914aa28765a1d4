/*
 * Start and finish hooks that JsonTask and XmlTask call on the UI thread around a request.
 */
package ir.ralletro.net;

public interface RequestListener {

    public void onStart();

    public void onFinish();
}
