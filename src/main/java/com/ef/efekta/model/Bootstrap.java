/*
 * Startup reply data holding the supported course list, an optional startup title and message, an
 * error code, an id and the app Settings.
 */
package com.ef.efekta.model;

import java.util.List;

public class Bootstrap {
    /**
     * Named value for errorCode that callers can compare with getErrorCode().
     */
    public final static int ERROR_CODE_WRONG_PRODUCT = 105;

	/**
	 * Filled by deserialization; it stays null when the reply has no such field.
	 */
	List<String> supportedCourses;
	String startupMessage;
	String startupTitle;
	boolean enableStartup;
	int errorCode;
	Settings settings;
	String id;
    String correctDownloadURL;

	public List<String> getSupportedCourses() {
		return supportedCourses;
	}

	public String getStartupMessage() {
		return startupMessage;
	}

	public String getStartupTitle() {
		return startupTitle;
	}

	public boolean isEnableStartup() {
		return enableStartup;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public Settings getSettings() {
		return settings;
	}

	public String getId() {
		return id;
	}

    public String getCorrectDownloadURL() {
        return correctDownloadURL;
    }
}
