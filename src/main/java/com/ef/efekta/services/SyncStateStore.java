/*
 * Remembers a stamp string for each downloaded file URI in a key-value store, so a later check can
 * compare stamps.
 */
package com.ef.efekta.services;

import com.ef.efekta.services.storage.KeyValueStore;

public class SyncStateStore {

    private KeyValueStore keyValueStore;

    public SyncStateStore(final KeyValueStore keyValueStore) {
        this.keyValueStore = keyValueStore;
    }


    /**
     * Keys take the form "sss_#filestamp#" followed by the URI, so the setter and getter must
     * build them identically.
     */
    private static String keyHead = "sss_";

    public void setDownloadedFileStamp(String fileURI, String stamp) {
        keyValueStore.save(keyHead + "#filestamp#" + fileURI, stamp);
    }

    public String getDownloadedFileStamp(String fileURI) {
        return keyValueStore.get(keyHead + "#filestamp#" + fileURI);
    }

}
