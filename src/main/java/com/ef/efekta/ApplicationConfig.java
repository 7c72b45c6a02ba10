package com.ef.efekta;

/**
 * Single fixed configuration. Debug follows BuildConfig.DEBUG, which is false here, and the SD
 * card is never used. The system property efekta.hostname ("host[:port]") overrides the host.
 */
public enum ApplicationConfig implements EfektaConfig {

    INSTANCE;

    @Override
    public final boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    @Override
    public final boolean isUsingSdcard() {
        return false;
    }

    @Override
    public final String getHostname() {
        return System.getProperty("efekta.hostname", "www.learning-host.example");
    }


    @Override
    public final String getAppRevision() {
        return "";
    }


}
