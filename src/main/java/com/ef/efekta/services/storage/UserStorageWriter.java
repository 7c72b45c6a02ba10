/*
 * Write side of user storage; the only operation offered is clearing.
 */
package com.ef.efekta.services.storage;

public interface UserStorageWriter {
    void clear();
}
