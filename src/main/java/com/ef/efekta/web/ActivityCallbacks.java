/*
 * Declares three callbacks: one taking a JSON string, plus skip and move on.
 */
package com.ef.efekta.web;

public interface ActivityCallbacks {
	public void submitActivityScore(String json);
	public void skipActivity();
	public void moveOnActivity();
}
