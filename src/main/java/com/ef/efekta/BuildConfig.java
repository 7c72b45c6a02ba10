package com.ef.efekta;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
