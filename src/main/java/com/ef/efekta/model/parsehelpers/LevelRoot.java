/*
 * Gson wrapper whose "Level" key is deserialized straight into a LevelResolver.
 */
package com.ef.efekta.model.parsehelpers;

import com.ef.efekta.model.LevelResolver;
import com.google.gson.annotations.SerializedName;

public class LevelRoot {

	@SerializedName("Level")
	private LevelResolver level;

	public LevelResolver getLevel() {
		return level;
	}
}
