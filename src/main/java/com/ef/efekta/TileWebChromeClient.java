package com.ef.efekta;

import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

/**
 * Chrome client of the tile page; reports a full app cache as a failure to get the URL.
 */
final class TileWebChromeClient extends WebChromeClient {
    private DashboardGLPLTile tile;

    TileWebChromeClient(DashboardGLPLTile tile) {
        this.tile = tile;
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public void onProgressChanged(WebView view, int progress) {
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
            WebStorage.QuotaUpdater quotaUpdater) {
        // The quota request is left to the base implementation. This override only adds the log
        // line after it.
        super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        tile.logJavascriptCall("Send GroupLesson: Failure getting Url");
    }
}
