/*
 * Intercepts each navigation in the step web view and treats the URL scheme as a message from the
 * page, sending each known scheme to its step activity handler. It also tracks page loads through
 * the activity's PageLoadState.
 */
package com.ef.efekta;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ef.efekta.util.EFLogger;

final class StepWebViewClient extends WebViewClient {
    final StepActivity activity;

    StepWebViewClient(StepActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        String scheme = Uri.parse(url).getScheme();
        // The checks are separate ifs, not else-if, but since the scheme names differ, at most one
        // handler runs per URL.
        if (scheme.compareToIgnoreCase("etbottombar") == 0) {
            this.activity.handleBottomBarEvent(url);
        }
        if (scheme.compareToIgnoreCase("etna") == 0) {
            try {
                this.activity.handleEtnaEvents(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (scheme.compareToIgnoreCase("etready") == 0) {
            this.activity.handleActivityReadyEvent();
        }
        if (scheme.compareToIgnoreCase("etsubmit") == 0) {
            this.activity.submitActivityScore(url.split("etsubmit://")[1]);
        }
        if (scheme.compareToIgnoreCase("etconnectivity") == 0) {
            this.activity.handleConnectivityEvent();
        }
        if (scheme.compareToIgnoreCase("etactivitystatus") == 0) {
            this.activity.handleActivityStatusEvent(url);
        }
        if (scheme.compareToIgnoreCase("etproxypost") == 0) {
            this.activity.handleProxyPostEvent(url);
        }
        if (scheme.compareToIgnoreCase("etaudio") == 0) {
            this.activity.handleAudioEvent(url);
        }
        // Returning true blocks the navigation for every URL, known scheme or not, so the page
        // never leaves.
        return true;
    }

    public final void onPageFinished(WebView webView, String url) {
        // A finish while LOADING_PAGE schedules PageLoadedRunnable and returns to INIT; a finish
        // in INIT moves to READY, and later finishes leave READY unchanged.
        switch (this.activity.state) {
            case LOADING_PAGE:
                this.activity.runOnUiThread(new PageLoadedRunnable(this));
                this.activity.state = PageLoadState.INIT;
                break;
            case INIT:
                this.activity.state = PageLoadState.READY;
                break;
            case READY:
                break;
            default:
                EFLogger.w(StepActivity.TAG, "unexpected onPageFinished for URL: " + url);
                break;
        }
        // The cache is cleared after every finished page, whatever the state.
        webView.clearCache(true);
    }
}
