package com.ef.efekta;

import com.ef.efekta.services.HttpRequest.Response;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.util.EFLogger;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

final class ProxyPostRunnable implements Runnable {
    final StepActivity activity;
    private String url;

    ProxyPostRunnable(StepActivity stepActivity, String url) {
        this.activity = stepActivity;
        this.url = url;
    }

    @Override
    public final void run() {
        String cleanUrl = this.url.replaceAll("[+]", " ");
        String tempUrl = cleanUrl.replaceFirst("etproxypost://", "");
        if (tempUrl != null) {
            String[] splitTempUrls = tempUrl.split("[?]");
            // A URL with no "?" or with more than one is dropped, and no reply is sent to the
            // page.
            if (splitTempUrls.length == 2) {
                try {
                    String endpoint = splitTempUrls[0];
                    String param = splitTempUrls[1];
                    String contentType;
                    HttpEntity body;
                    // School query endpoints get a form-encoded body holding "q", with the query's
                    // "q=" text removed. All other endpoints get the query parameters as a JSON
                    // object.
                    if (endpoint.contains("services/school/query")) {
                        contentType = "application/x-www-form-urlencoded";
                        RequestParams params = new RequestParams();
                        params.put("q", param.replace("q=", ""));
                        body = params.getEntity();
                    } else {
                        contentType = "application/json";
                        JSONObject jsonParam = new JSONObject(StepActivity.parseQueryParams(param));
                        body = new StringEntity(jsonParam.toString());
                    }

                    Response<String> response = ServiceProvider.getEfWebService().post(endpoint, body, contentType);
                    String jScript;
                    if (response.isOK()) {
                        // The first argument is the unchanged original URL, plus signs included,
                        // not the cleaned one used for the request.
                        jScript = String.format("javascript:window.ET.NA.PROXY.post('%s','%s');", this.url,
                                this.activity.escapeAndResolveCacheUrls(response.getData()));
                        EFLogger.d(StepActivity.TAG, "ProxyPost succeeded");
                    } else {
                        jScript = String.format("javascript:window.ET.NA.PROXY.post('%s','%s');", this.url, "{}");
                        EFLogger.d(StepActivity.TAG, "ProxyPost failed");
                    }

                    this.activity.runOnUiThread(new ProxyJavaScriptRunnable(this, jScript));
                } catch (Exception exc) {
                    exc.printStackTrace();
                    this.activity.runOnUiThread(new ProxyJavaScriptRunnable(this, String.format(
                            "javascript:window.ET.NA.PROXY.post('%s','%s');", this.url, "{}")));
                }
            }
        }
    }
}
