/*
 * Immutable outcome of one unzip job: whether it succeeded, the source zip file, and the exception
 * behind a failure; nothing here requires a cause to accompany a failure.
 */
package com.ef.efekta.services;

import java.io.File;

public class UnzipResult {

    private final boolean ok;
    private final Exception errorCause;
    private final File srcZipFile;


    public UnzipResult(boolean ok, File srcZipFile, Exception errorCause) {
        this.ok = ok;
        this.srcZipFile = srcZipFile;
        this.errorCause = errorCause;
    }

    public boolean isOk() {
        return ok;
    }


    public Exception getErrorCause() {
        return errorCause;
    }

    public File getSrcZipFile() {
        return srcZipFile;
    }
}
