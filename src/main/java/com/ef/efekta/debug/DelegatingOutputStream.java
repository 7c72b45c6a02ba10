/*
 * Wraps an output stream so writes and flushes pass straight through to it while close does
 * nothing, leaving the delegate open for whoever owns it.
 */
package com.ef.efekta.debug;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes everything into delegate output stream excluding {@code close()} calls.
 */
final class DelegatingOutputStream extends OutputStream {
    private final OutputStream delegate;

    DelegatingOutputStream(OutputStream delegate) {
        this.delegate = delegate;
    }

    /**
     * Empty, so code that closes this wrapper leaves the delegate open and still writable.
     */
    @Override
    public final void close() {
    }

    /**
     * equals, hashCode and toString all forward to the delegate, so the wrapper reports the
     * delegate's identity and text.
     */
    @Override
    public final boolean equals(Object o) {
        return delegate.equals(o);
    }

    @Override
    public final void flush() throws IOException {
        delegate.flush();
    }

    @Override
    public final int hashCode() {
        return delegate.hashCode();
    }

    @Override
    public final String toString() {
        return delegate.toString();
    }

    @Override
    public final void write(byte[] buffer, int offset, int count) throws IOException {
        delegate.write(buffer, offset, count);
    }

    @Override
    public final void write(byte[] buffer) throws IOException {
        delegate.write(buffer);
    }

    @Override
    public final void write(int oneByte) throws IOException {
        delegate.write(oneByte);
    }
}
