/*
 * Reads whether the app is online on the running thread, then has the UI thread call the page's
 * connectivity hook with 1 for online or 0 for offline.
 */
package com.ef.efekta;

import com.ef.efekta.services.ServiceProvider;

final class ConnectivityNotifyRunnable implements Runnable {
    final StepActivity activity;

    ConnectivityNotifyRunnable(StepActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.runOnUiThread(new LoadUrlRunnable(this, String.format("javascript:window.ET.NA.Connectivity(%d)", ServiceProvider.getConnectivityService().isAppOnline() ? 1 : 0)));
    }
}
