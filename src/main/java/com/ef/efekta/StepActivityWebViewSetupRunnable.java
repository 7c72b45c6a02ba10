/*
 * Prepares the step's web view and loads the current activity's page, and does nothing once the
 * activity is destroyed. It hides the loading widgets, requests audio focus, installs the step's
 * clients and settings, selects activity 0 if none is chosen, then builds the route URL. Before
 * loading, it shows the loading overlay, registers the JavaScript interface as "nativeJava" and
 * optionally creates the audio and video media proxies. Afterwards it attaches a
 * KeyboardLayoutChangeListener, which reaches the activity through this runnable's activity field.
 */
package com.ef.efekta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.webkit.WebSettings;

import com.ef.efekta.mediaproxy.Enums.MediaType;
import com.ef.efekta.mediaproxy.MediaProxy;

final class StepActivityWebViewSetupRunnable implements Runnable {
    final StepActivity activity;

    StepActivityWebViewSetupRunnable(StepActivity stepActivity) {
        this.activity = stepActivity;
    }

    @Override
    @SuppressLint(value={"NewApi", "SetJavaScriptEnabled"})
    public final void run() {
        // Setup is skipped when the activity is destroyed or the web view returns no settings.
        if (!activity.destroyed && activity.webView.getSettings() != null) {

            activity.statusText.setVisibility(View.GONE);
            activity.progressBar.setVisibility(View.GONE);
            activity.contentLoadingView.setVisibility(View.GONE);

            AudioManager audioMgr = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioMgr.requestAudioFocus(activity, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                new AndroidRuntimeException("could not get audio focus");
            }

            activity.webView.setWebChromeClient(new StepWebChromeClient(activity));
            activity.webView.setWebViewClient(new StepWebViewClient(activity));

            activity.webView.getSettings().setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                activity.webView.getSettings().setAllowFileAccessFromFileURLs(true);
            }
            activity.webView.getSettings().setBuiltInZoomControls(false);
            activity.webView.getSettings().setSupportZoom(false);
            activity.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Turns off both the HTTP cache and the app cache, so page content is not served from
            // either one.
            activity.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            activity.webView.getSettings().setAppCacheEnabled(false);
            // The state is set to loading before the URL is requested.
            activity.state = PageLoadState.LOADING_PAGE;

            // A value of -1 means no activity has been chosen yet, so the first one is loaded
            // before the URL is built from currentActivityIndex.
            if (activity.currentActivityIndex == -1) {
                activity.loadActivityAtIndex(0);
            }

            // For lesson "L1", extracted activity id "A3" and culture "en", this gives INDEX_URL
            // followed by "#activity/L1/A3?c=culturecode=en".
            String formattedUrl = String.format(StepActivity.INDEX_URL +
                    "#activity/%s/%s?c=culturecode=%s", activity.lessonId, activity.extractActivityId
                    (activity.activityIds.get(activity.currentActivityIndex)), activity.cultureCode);

            activity.loadingOverlay.setVisibility(View.VISIBLE);
            activity.commonSourceToggle.setVisibility(View.GONE);
            // Registered before loadUrl, so the page loaded below can see the nativeJava object.
            activity.webView.addJavascriptInterface(activity.jsInterface, "nativeJava");

            if (activity.mediaProxyEnabled) {
                activity.secondaryMediaProxy = new MediaProxy(activity.webView, MediaType.video);
                activity.mediaProxy = new MediaProxy(activity.webView, MediaType.audio);
            }

            activity.webView.loadUrl(formattedUrl);
            // Each run adds another keyboard listener to the container.
            activity.activityContainer.addOnLayoutChangeListener(new KeyboardLayoutChangeListener(this));
        }
    }
}
