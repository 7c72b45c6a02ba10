package com.ef.efekta;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Follows the http redirects of the class URL and hands the final Adobe Connect link to the
 * system.
 */
final class AdobeWebViewClient extends WebViewClient {
    private DashboardGLPLTile tile;

    AdobeWebViewClient(DashboardGLPLTile tile) {
        this.tile = tile;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // "http" also matches https.
        if (url.startsWith("http")) {
            // Returning false lets the WebView load http and https itself, so redirects keep being
            // followed.
            return false;
        }
        // Any other scheme goes to the system; returning true stops the WebView loading it.
        tile.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
