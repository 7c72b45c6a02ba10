/*
 * Subclass whose onCreate just runs the base application's startup.
 */
package com.ef.efekta;

public final class EfektaApplication_ extends EfektaApplication {

  @Override
  public void onCreate() {
    super.onCreate();
  }

}
