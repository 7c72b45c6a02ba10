/*
 * Holder for a single string id read from data.
 */
package com.ef.efekta.model;

public class EntityId {
	private String id;

	public String getId() {
		return id;
	}
}
