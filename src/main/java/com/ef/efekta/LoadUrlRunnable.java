/*
 * Loads its stored URL into the step activity's web view, reached through the parent runnable; it
 * must run on the UI thread.
 */
package com.ef.efekta;

final class LoadUrlRunnable implements Runnable {
    private ConnectivityNotifyRunnable parent;
    private String url;

    LoadUrlRunnable(ConnectivityNotifyRunnable parent, String url) {
        this.parent = parent;
        this.url = url;
    }

    public final void run() {
        this.parent.activity.webView.loadUrl(this.url);
    }
}
