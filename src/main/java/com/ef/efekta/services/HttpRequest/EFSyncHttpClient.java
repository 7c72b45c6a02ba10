/*
 * Runs HTTP requests synchronously and records how the last one ended. sendRequest applies any
 * one-shot content type and resets the status to SUCCESS. On failure, onRequestFailed logs the
 * error, classifies it, and notes whether the server replied at all. getResponseCode uses that
 * state to replace a stale code with 800. The fields describe only the most recent request, so
 * callers read them right after it returns.
 */
package com.ef.efekta.services.HttpRequest;

import android.content.Context;

import com.ef.efekta.util.EFLogger;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class EFSyncHttpClient extends SyncHttpClient {

    public enum RequestStatus {
        SUCCESS, CONNECTION_FAILURE, TIMED_OUT, UNKNOWN_FAILURE
    }

    private static EFLogger logger = new EFLogger(EFSyncHttpClient.class);

    /**
     * One-shot content type, used only when a request is sent without its own and then cleared.
     */
    private String contentType;
    private RequestStatus requestStatus;
    /**
     * True when the last failure was an HTTP error response rather than a network failure.
     */
    private boolean responded;

    @Override
    public String onRequestFailed(Throwable error, String content) {
        logger.error("Request failed", error);
        // Only an error status comes with a reply; any other failure left no status of its own.
        responded = error instanceof HttpResponseException;
        if (error instanceof SocketTimeoutException) {
            requestStatus = RequestStatus.TIMED_OUT;
        } else if (error instanceof ConnectException) {
            requestStatus = RequestStatus.CONNECTION_FAILURE;
        } else {
            requestStatus = RequestStatus.UNKNOWN_FAILURE;
        }
        return content;
    }

    @Override
    public int getResponseCode() {
        int responseCode = super.getResponseCode();
        // The library keeps the code of the last reply, so a failed request would report the
        // code of an earlier one; it is mapped to 800 (0 stays 0: there was never a reply).
        if (requestStatus != RequestStatus.SUCCESS && responseCode != 0 && (responseCode == HttpURLConnection.HTTP_OK || !responded)) {
            responseCode = 800;
        }
        return responseCode;
    }

    @Override
    protected void sendRequest(DefaultHttpClient client, HttpContext httpContext,
                               HttpUriRequest uriRequest, String contentType,
                               AsyncHttpResponseHandler responseHandler, Context context) {
        // A content type passed by the caller wins. The stored one is consumed so it cannot leak
        // into a later request.
        if (contentType == null && this.contentType != null) {
            contentType = this.contentType;
            this.contentType = null;
        }
        // Reset before sending so that only a failure reported during this call changes the
        // status.
        requestStatus = RequestStatus.SUCCESS;
        super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Read after the request returns. It is SUCCESS unless onRequestFailed ran for that request.
     */
    public RequestStatus getLastRequestStatus() {
        return requestStatus;
    }
}
