/*
 * Runs once the step page has loaded: tells the page to show the common source unless the device
 * is a small tablet, turns on the native media player when the media proxy is enabled, and only
 * then reopens the current activity.
 */
package com.ef.efekta;

final class PageLoadedRunnable implements Runnable {
    private StepWebViewClient client;

    PageLoadedRunnable(StepWebViewClient client) {
        this.client = client;
    }

    public final void run() {
        if (this.client.activity.smallTablet) {
            this.client.activity.webView.loadUrl("javascript:window.showCommonceSourceOnWeb(false)");
        } else {
            this.client.activity.webView.loadUrl("javascript:window.showCommonceSourceOnWeb(true)");
        }
        if (this.client.activity.mediaProxyEnabled) {
            this.client.activity.webView.loadUrl("javascript:window.useNativeMediaPlayer(true)");
        }
        this.client.activity.gotoActivity(this.client.activity.currentActivityIndex, true);
    }
}
