/*
 * App settings read from data, holding version thresholds, content and container versions, and
 * feature switches. Each switch, such as enableChangeUnit, is kept as a raw string, so callers
 * must parse it. minimumLevelNo is the only numeric field.
 */
package com.ef.efekta.model;

public class Settings {
	/**
	 * Version values are plain strings, so any version comparison is left to callers.
	 */
	private String minAppVersion;
	private String newAppURL;
	private String languageVersion;
	private String newAppVersion;
	private String coursesRootPath;
	private String contentVersion;
	private String containerVersion;
	private String asrGlobalDictInfo;
	/**
	 * Defaults to 0 when the data omits it.
	 */
	private int minimumLevelNo;
	private String enableChangeUnit;
	/**
	 * Raw string value for a switch; no parsing to a boolean happens in this class.
	 */
	private String enableChangeLevel;
	private String partnerLogo;
	private String enableMediaProxyDevices;

	public String getMinAppVersion() {
		return minAppVersion;
	}

	public String getNewAppURL() {
		return newAppURL;
	}

	public String getLanguageVersion() {
		return languageVersion;
	}

	public String getNewAppVersion() {
		return newAppVersion;
	}

	public String getCoursesRootPath() {
		return coursesRootPath;
	}

	public String getContentVersion() {
		return contentVersion;
	}

	public String getContainerVersion() {
		return containerVersion;
	}

	public String getAsrGlobalDictInfo() {
		return asrGlobalDictInfo;
	}

	public int getMinimumLevelNo() {
		return minimumLevelNo;
	}

	public String getEnableChangeUnit() {
		return enableChangeUnit;
	}

	public String getEnableChangeLevel() {
		return enableChangeLevel;
	}

	public String getPartnerLogo() {
		return partnerLogo;
	}

	public String getEnableMediaProxyDevices() {
		return enableMediaProxyDevices;
	}
}
