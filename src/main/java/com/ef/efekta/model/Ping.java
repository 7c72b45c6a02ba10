/*
 * Reply holder exposing a single string field through getEf.
 */
package com.ef.efekta.model;

public class Ping {

	String ef;

	public String getEf() {
		return ef;
	}

}
