package com.ef.efekta.util;

import com.google.common.base.Preconditions;

/**
 * All local paths are stored (hardcoded!) here
 */
public class LocalPathResolver {
    private static final String TAG = LocalPathResolver.class.getSimpleName();

    /**
     * Null until init; every getter then fails with IllegalStateException.
     */
    private static String baseDir;

    /**
     * Must be called before any of the paths is requested
     */
    public static void init(String baseDir) {
        LocalPathResolver.baseDir = baseDir;
    }

    /**
     * Persistent local base directory for all our needs
     * @return Persistent base directory
     */
    public static String getBaseDir() {
        // Every path below nests under "<baseDir>/efoffline"; a base of "/sd" gives
        // "/sd/efoffline/asr/hmm" for the HMM directory.
        Preconditions.checkState(baseDir != null);
        return baseDir + "/efoffline";
    }

    public static String getOfflinePackageDir() {
        Preconditions.checkState(baseDir != null);
        return baseDir + "/efoffline/offline-package";
    }

    public static String getLanguageDir() {
        Preconditions.checkState(baseDir != null);
        return baseDir + "/efoffline/language";
    }

    public static String getAsrHMMDir() {
        Preconditions.checkState(baseDir != null);
        return baseDir + "/efoffline/asr/hmm";
    }

    public static String getAsrSyncDir() {
        Preconditions.checkState(baseDir != null);
        return baseDir + "/efoffline/asr/sync";
    }
}
