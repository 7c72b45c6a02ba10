/*
 * Request parameters whose body is a caller-supplied HttpEntity, returned as is in place of one
 * built from added parameters.
 */
package com.ef.efekta.services.HttpRequest;

import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;

public class JsonParams extends RequestParams {

    private HttpEntity entity;

    public JsonParams(HttpEntity entity) {
        this.entity = entity;
    }

    @Override
    public HttpEntity getEntity() {
        return entity;
    }
}
