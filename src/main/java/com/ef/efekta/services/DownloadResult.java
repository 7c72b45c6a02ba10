/*
 * Immutable value built once per download. A success has ok true and no cause, a cancellation has
 * canceled true and no cause, and a failure has both flags false and carries the exception.
 */
package com.ef.efekta.services;

/**
 * Result of one download: ok, canceled, or failed with its cause.
 */
public class DownloadResult {

    private final boolean ok;
    private final boolean canceled;
    private final Exception errorCause;

    public DownloadResult(boolean ok, boolean canceled, Exception errorCause) {
        this.ok = ok;
        this.canceled = canceled;
        this.errorCause = errorCause;
    }

    public boolean isOk() {
        return ok;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public Exception getErrorCause() {
        return errorCause;
    }
}
