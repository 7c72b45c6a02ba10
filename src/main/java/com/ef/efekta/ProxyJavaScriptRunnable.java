/*
 * Loads a javascript: URL built by ProxyPostRunnable into the step activity's web view and logs
 * the script. It is posted with runOnUiThread because WebView calls must run on the UI thread.
 */
package com.ef.efekta;

import com.ef.efekta.util.EFLogger;

final class ProxyJavaScriptRunnable implements Runnable {
    private ProxyPostRunnable parentRunnable;
    private String script;

    ProxyJavaScriptRunnable(ProxyPostRunnable proxyPostRunnable, String script) {
        this.parentRunnable = proxyPostRunnable;
        this.script = script;
    }

    @Override
    public final void run() {
        this.parentRunnable.activity.webView.loadUrl(this.script);
        EFLogger.d(StepActivity.TAG, "handleProxyPostEvent Java Script " + this.script);
    }
}
