package com.ef.efekta;

/**
 * Build-time settings for the app.
 */
public interface EfektaConfig {

  /**
   * Current code base version.
   */
  String getAppRevision();

  /**
   * Hostname of the backend server.
   */
  String getHostname();

  boolean isDebug();

  boolean isUsingSdcard();
}
