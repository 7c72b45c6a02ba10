/*
 * Lets the WebView handle each URL load the default way, because shouldOverrideUrlLoading only
 * returns what the base WebViewClient returns.
 */
package com.ef.efekta;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BookWebViewClient extends WebViewClient {

    BookWebViewClient(final BookPLFragment fragment) {
    }

    @Override public final boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
        return super.shouldOverrideUrlLoading(webView, url);
    }
}
