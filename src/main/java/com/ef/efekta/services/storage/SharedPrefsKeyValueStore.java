/*
 * KeyValueStore on SharedPreferences where every write opens its own editor and commits it
 * immediately, so there is no batching.
 */
package com.ef.efekta.services.storage;

import android.content.SharedPreferences;

import java.util.Map;

public class SharedPrefsKeyValueStore implements KeyValueStore {

    private final SharedPreferences prefs;

    public SharedPrefsKeyValueStore( final SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void save(final String key, final String value) {
        prefs.edit().putString(key, value).commit();
    }

    @Override
    public String get(final String key) {
        // Returns null for a missing key.
        return prefs.getString(key, null);
    }

    @Override
    public void remove(final String key) {
        prefs.edit().remove(key).commit();
    }

    @Override
    public Map<String, String> getAll() {
        // Values are typed as String only through an unchecked cast.
        return (Map<String, String>) prefs.getAll();
    }

    @Override
    public void clear() {
        prefs.edit().clear().commit();
    }


}
