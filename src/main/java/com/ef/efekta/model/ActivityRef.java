/*
 * Reference used only for its id, whose raw id is the text after the first '!'.
 */
package com.ef.efekta.model;

public class ActivityRef extends Ref<Void> {

	private static final long serialVersionUID = -1597122315361703126L;

	public String getRawId() {
		return id.substring(id.indexOf("!") + 1);
	}
}
