/*
 * Pair of domain strings, one for https and one for http.
 */
package com.ef.efekta.model;

public class LookupDomain {
	String https; 
	String http;

	public String getHttps() {
		return https;
	}

	public String getHttp() {
		return http;
	}
}
