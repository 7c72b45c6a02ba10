/*
 * Holder for a level's display name read from data.
 */
package com.ef.efekta.model;

public class LevelName {
	private String name;

	public String getName() {
		return name;
	}
}
