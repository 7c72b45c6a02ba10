/*
 * Immutable result of a request: the payload, a ResultCode and a response hash.
 */
package com.ef.efekta.services.HttpRequest;

public class Response<T> {

    private final T data;
    private final ResultCode resultCode;
    private final int responseHash;

    public Response(T data, ResultCode resultCode) {
        this.data = data;
        this.resultCode = resultCode;
        // Without a hash argument the hash is 0, the same value getPullLastHash returns when none
        // is stored.
        this.responseHash = 0;
    }

    public Response(T data, ResultCode resultCode, int responseHash) {
        this.data = data;
        this.resultCode = resultCode;
        this.responseHash = responseHash;
    }

    public T getData() {
        return this.data;
    }

    public ResultCode getResultCode() {
        return this.resultCode;
    }

    public boolean isOK() {
        // Only OK counts as success. HASH_NOT_CHANGED, for example, makes this false.
        return this.resultCode == ResultCode.OK;
    }

    public int getResponseHash() {
        return this.responseHash;
    }
}
