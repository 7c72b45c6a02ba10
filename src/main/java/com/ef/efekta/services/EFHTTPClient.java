/*
 * Wraps one synchronous HTTP client so callers pass paths relative to the app's base URL and get
 * the response body back as a string. The constructor sets up the client with a persistent cookie
 * store, a user agent and a 30-second timeout. Every request then goes through that same
 * configured client, so cookies and settings are shared across calls. Posts set the content type
 * on the client just before sending, and relative paths are given a leading slash. The last
 * response code and the failure-kind queries read whatever the most recent request left on the
 * client.
 */
package com.ef.efekta.services;

import android.content.Context;

import com.ef.efekta.services.HttpRequest.EFSyncHttpClient;
import com.ef.efekta.services.HttpRequest.JsonParams;
import com.ef.efekta.util.RemotePathResolver;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.client.protocol.ClientContext;

/**
 * Http client wrapper
 */
public class EFHTTPClient {
    private final EFSyncHttpClient syncClient;

    EFHTTPClient(Context ctx, EFSyncHttpClient client, String useragent) {
        syncClient = client;
        init(ctx, useragent);
    }

    public void init(Context ctx, String useragent) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(ctx);

        // A new store is built from the context on each init call, so calling init again hands the
        // client a fresh cookie store.
        syncClient.setCookieStore(cookieStore);
        syncClient.setUserAgent(useragent);
        setTimeout(30 * 1000); //milliseconds
    }

    public PersistentCookieStore getCookieStore() {
        return (PersistentCookieStore) syncClient.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
    }

    public int getLastResponseCode() {
        return syncClient.getResponseCode();
    }

    /**
     * JSON post
     */
    public String post(String relativePath, HttpEntity entity, String contentType) {
        syncClient.setContentType(contentType);
        
        // The JSON entity is wrapped in JsonParams so it goes through the same post method that
        // the form variant uses.
        return syncClient.post(buildFullUrl(relativePath), new JsonParams(entity));
    }

    /**
     * Form post
     */
    public String post(String relativePath, RequestParams params, String contentType) {
        syncClient.setContentType(contentType);
        return syncClient.post(buildFullUrl(relativePath), params);
    }

    public String securePost(String relativePath, RequestParams params, String contentType) {
        syncClient.setContentType(contentType);

        // make sure relative path starts with "/"
        String path = relativePath.startsWith("/") ? relativePath : "/" + relativePath;

        return syncClient.post(RemotePathResolver.getBaseSecureUrl() + path, params);
    }

    public String get(String relativePath, RequestParams params) {
        return syncClient.get(buildFullUrl(relativePath), params);
    }

    public void clearCookies() {
        PersistentCookieStore cookieStore = (PersistentCookieStore) syncClient.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
        cookieStore.clear();
    }

    private String buildFullUrl(String relativePath) {
        // make sure relative path starts with "/"
        relativePath = relativePath.startsWith("/") ? relativePath : "/" + relativePath;

        // E.g. "course/1" and "/course/1" both yield the base URL plus "/course/1", so callers
        // never produce a doubled or missing slash.
        return RemotePathResolver.getBaseUrl() + relativePath;
    }

    /**
     * Receive resource by absolute path
     */
    public String getWithAbsolutePath(String absolutePath, RequestParams params) {
        // The path is passed through as given, with no base URL prepended.
        return syncClient.get(absolutePath, params);
    }

    public boolean connectionFailed() {
        return syncClient.getLastRequestStatus() == EFSyncHttpClient.RequestStatus.CONNECTION_FAILURE;
    }

    public boolean timedOut() {
        return syncClient.getLastRequestStatus() == EFSyncHttpClient.RequestStatus.TIMED_OUT;
    }

    public void setTimeout(int timeout) {
        syncClient.setTimeout(timeout);
    }
}
