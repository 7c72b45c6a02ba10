/*
 * Contract for objects that expose a string key through getKey.
 */
package com.ef.efekta.model;

public interface KeyedObject {
	String getKey();
}
