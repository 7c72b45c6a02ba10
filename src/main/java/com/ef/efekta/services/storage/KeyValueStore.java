/*
 * String-to-string store contract: save, look up, remove, list all, clear.
 */
package com.ef.efekta.services.storage;

import java.util.Map;

public interface KeyValueStore {

    void save(String key, String value);

    String get(String key);

    void remove(String key);

    Map<String, String> getAll();

    void clear();
}
