/*
 * Implements KeyedObjectStore on Android SharedPreferences: objects are serialized to JSON strings
 * with Gson, while strings and primitives are written directly. All writes go through one Editor
 * created in the constructor. Outside a batch, each write commits at once; between
 * beginBatchCommit and endBatchCommit, writes collect in that editor and are committed together.
 */
package com.ef.efekta.services.storage;

import android.content.SharedPreferences;

import com.ef.efekta.model.KeyedObject;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;

public class SharedPrefsGsonStore implements KeyedObjectStore {
	private final SharedPreferences prefs;
	private final Gson gson;
	/**
	 * Shared by every write method so that batched changes accumulate in one editor until a
	 * commit.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * True between beginBatchCommit and endBatchCommit; while set, the write methods skip their
	 * commit.
	 */
	private boolean batchActive;
	
	public SharedPrefsGsonStore(SharedPreferences prefs, Gson gson) {
		super();
		this.prefs = prefs;
		this.editor = this.prefs.edit();
		this.gson = gson;
	}
	
	
	@Override
	public void store(KeyedObject obj) {
		this.store(obj.getKey(), obj);
	}
	
	
	@Override
	public void store(String key, Object obj) {
		String json = gson.toJson(obj); 
		editor.putString(key, json);
		if(!batchActive) {
			editor.commit();
		}
	}
	
	
	@Override
	public void storeString(String key, String value) {
		editor.putString(key, value);
		if(!batchActive) {
			editor.commit();
		}
	}
	
	
	@Override
	public String getString(String key) {
		// A missing key reads as an empty string, not null.
		return prefs.getString(key, "");
	}
	
	
	@Override
	public void storeLong(String key, long value) {
		editor.putLong(key, value);
		if(!batchActive) {
			editor.commit();
		}
	}
	
	
	@Override
	public long getLong(String key) {
		// A missing key reads as 0, which cannot be told apart from a stored 0.
		return prefs.getLong(key, 0);
	}



	@Override
	public <E> E get(final String key, final Class<E> clz) {
		// A missing key hands Gson an empty string in place of a JSON document.
		return gson.fromJson(prefs.getString(key, ""), clz);
	}


    @Override
    public <E> E get(final String key, final Type type) {
        return gson.fromJson(prefs.getString(key, ""), type);
    }

	
	@Override
	public void clear() {
		editor.clear();
		if(!batchActive) {
			editor.commit();
		}
	}
	
	
	@Override
	public void beginBatchCommit() {
		this.batchActive = true;
	}
	
	
	@Override
	public void endBatchCommit() {
		// Commits even if no batch was begun; with no nesting count, the first call also ends
		// batching for any outer batch.
		editor.commit();
		this.batchActive = false;
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> getAll(){
		// Values keep the types they were written with: JSON and plain strings as String, plus
		// Long, Integer and Boolean.
		return (Map<String, Object>) prefs.getAll();
	}
	
	
	@Override
	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);		
	}


	@Override
	public void storeBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		if(!batchActive) {
			editor.commit();
		}
	}
	
	@Override
	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}
	
	
	@Override
	public void storeInt(String key, int value) {
		editor.putInt(key, value);
		if(!batchActive) {
			editor.commit();
		}
	}
	
	@Override
	public void remove(String key){
	    editor.remove(key);
        if(!batchActive) {
            editor.commit();
        }
    }
}
