/*
 * Sends a GET for JSON after confirming an active network connection. The request carries a
 * User-Agent built from the app version, device model, Android release and SIM operator name. The
 * listener is parked in a static field that the new JsonTask copies while it is constructed, so
 * each task keeps its own listener.
 */
package ir.ralletro.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

import ir.ralletro.error.NetworkException;
import tv.ir.easymedia.iranseda.ErrorHelper;

public final class ServerRequest {

    /**
     * Handoff slot read by JsonTask's field initializer; it holds the listener from the latest
     * call.
     */
    static RequestListener listener;

    public static void sendRequest(RequestListener listener, final String uri,
                                   final JsonCallback callback) throws NetworkException, JSONException {
        final ConnectivityManager connectivityManager = (ConnectivityManager)
                ErrorHelper.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, or one not yet connected, the call fails fast with
        // NetworkException before any task is created.
        final boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if (!isConnected) {
            throw new NetworkException("SendRequestToServer: Can't connect to network");
        }
        // Must be set before the JsonTask is constructed, because the task reads it only at that
        // point.
        ServerRequest.listener = listener;
        final HttpGet httpGet = new HttpGet(uri);
        httpGet.addHeader("User-Agent", getUserAgent());
        new JsonTask(callback).execute(httpGet);
    }

    /**
     * Version 2.0, model X1, release 9 and operator Op give 2.0 (X1; Android/9; Mobile/Op); if the
     * package lookup fails, the initial value is returned.
     */
    private static String getUserAgent() {
        String UA = "";
        try {
            PackageInfo packageInfo = ErrorHelper.getContext().getPackageManager().getPackageInfo(ErrorHelper.getContext().getPackageName(), 0);
            String versionName = packageInfo.versionName;
            UA =
                    versionName + " (" + Build.MODEL + "; Android/" + Build.VERSION.RELEASE + "; Mobile/" + ((TelephonyManager) ErrorHelper.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName() + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return UA;
    }
}
