/*
 * Turns a request's start and finish callbacks into the app-wide progress dialog: onStart shows it
 * over the given activity and onFinish dismisses it.
 */
package tv.ir.easymedia.iranseda;

import android.app.Activity;

import ir.ralletro.net.RequestListener;

final class ActivityProgressHandler implements RequestListener {

    final Activity activity;

    ActivityProgressHandler(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStart() {
        App.showProgress(activity);
    }

    @Override
    public final void onFinish() {
        App.dismissProgress();
    }

}
