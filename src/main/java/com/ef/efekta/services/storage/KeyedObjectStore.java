/*
 * A store of values by string key. Strings, longs, booleans and ints have typed store and get
 * methods, and the boolean and int getters take a default. Other objects are read back by Class
 * or, for generic types such as lists, by a reflected Type.
 */
package com.ef.efekta.services.storage;

import com.ef.efekta.model.KeyedObject;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Object storage by key; values are kept in a serialized form.
 */
public interface KeyedObjectStore {

	void store(KeyedObject obj);

	void store(String key, Object obj);

	void storeString(String key, String value);

	String getString(String key);

	void storeLong(String key, long value);

	long getLong(String key);

	<E> E get(String key, Class<E> clz);

	<E> E get(String key, Type type);

	void clear();

	void beginBatchCommit();

	void endBatchCommit();

	Map<String, Object> getAll();

	boolean getBoolean(String key, boolean defValue);

	void storeBoolean(String key, boolean value);

	int getInt(String key, int defValue);

	void storeInt(String key, int value);

	void remove(String key);
}
