/*
 * Set of accepted keys where pass reports whether a given key is stored; addKey and remove return
 * the HashSet results.
 */
package com.ef.efekta.model;

import java.util.HashSet;
import java.util.Set;

public class KeyFilter {

	Set<String> keys;

	public KeyFilter() {
		keys = new HashSet<String>();
	}

	public boolean addKey(String key) {
		return keys.add(key);
	}

	public boolean remove(String key) {
		return keys.remove(key);
	}

	/**
	 * Compares each stored key with equals in turn and returns true on the first match, so its
	 * cost grows with the number of keys.
	 */
	public boolean pass(final String key) {

		for (String x : keys) {
			if (x.equals(key)) {
				return true;
			}
		}

		return false;
	}

	public void removeAllKeys() {
		keys.clear();
	}
}
