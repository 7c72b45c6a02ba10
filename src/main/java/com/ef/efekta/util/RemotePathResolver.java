/*
 * Builds server URLs and paths from state set once through init: an EfektaConfig that supplies the
 * default hostname and an AppStorage whose stored hostnames override it. init must run before the
 * hostname setters and the base URL getters, whose Preconditions checks otherwise throw
 * IllegalStateException. A separately set cache server URL, when non-null, replaces the base URL
 * for level structure files and media downloads. Language zips and classroom links always use the
 * base URL.
 */
package com.ef.efekta.util;

import com.ef.efekta.AppStorage;
import com.ef.efekta.EfektaConfig;
import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * All remote paths are stored (hardcoded!) here
 */
public class RemotePathResolver {

    private static EfektaConfig config;
    private static AppStorage storage;

    public static void init(EfektaConfig efektaConfig, AppStorage appStorage) {
        config = efektaConfig;
        storage = appStorage;
    }

    public static void setHostname(String hostname) {
        Preconditions.checkState(storage != null);

        storage.setHostname(hostname);
    }

    public static void setSecureHostname(String hostname) {
        Preconditions.checkState(storage != null);

        storage.setSecureHostname(hostname);
    }

    public static void resetHostname() {
        Preconditions.checkState(storage != null);

        // Blanking both stored names makes getBaseUrl and getBaseSecureUrl fall back to the
        // configured hostname, because they skip null or zero-length values.
        storage.setHostname("");
        storage.setSecureHostname("");
    }

    /**
     * Get the base URL from the stored hostname, falling back to the configured one
     *
     * @return Base URL
     */
    public static String getBaseUrl() {
        Preconditions.checkState(config != null);
        Preconditions.checkState(storage != null);

        String savedHostname = storage.getHostname();

        if ((savedHostname != null) && (savedHostname.length() > 0)) {
            return "http://" + savedHostname;
        } else {
            return "http://" + config.getHostname();
        }
    }

    /**
     * Get the secure URL from the stored secure hostname, falling back to the configured hostname
     *
     * @return Base secure URL
     */
    public static String getBaseSecureUrl() {
        Preconditions.checkState(config != null);
        Preconditions.checkState(storage != null);

        String secureHostname = storage.getSecureHostname();

        // The fallback uses the same configured hostname as getBaseUrl, with the https scheme
        // instead.
        if ((secureHostname != null) && (secureHostname.length() > 0)) {
            return "https://" + secureHostname;
        } else {
            return "https://" + config.getHostname();
        }
    }

    /**
     * @param courseId formatted as location!courseid
     */
    public static String getMediaPackageBaseDir(String courseId) {
        // Takes the segment after the first '!', so "loc!42" gives course_42. An id without '!'
        // throws ArrayIndexOutOfBoundsException.
        String courseIdSegment = courseId.split("!")[1];
        return "/juno/mobileoffline/courses/course_" + courseIdSegment + "/media/";
    }

    /**
     * @param courseId formatted as location!courseid
     */
    public static String getContentPackageBaseDir(String courseId) {
        String courseIdSegment = courseId.split("!")[1];
        return "/juno/mobileoffline/courses/course_" + courseIdSegment + "/content/";
    }

    public static synchronized String getLevelStructurePath(String courseId, String levelId, String version) {
        String courseIdSegment = courseId.split("!")[1];
        String levelIdSegment = levelId.split("!")[1];
        // For example, courseId "a!5", levelId "b!7" and version "3" give the cache or base URL
        // followed by /Juno/MobileOffline/courses/course_5/structure/level_7_3.json.
        return String.format("%s/Juno/MobileOffline/courses/course_" + courseIdSegment + "/structure/level_%s_%s.json", getCacheOrBaseUrl(), levelIdSegment, version);
    }

    public static URL getLanguageZipPath(String languageUid) {

        URL result = null;

        try {
            // A MalformedURLException is swallowed, so callers get null instead of a URL.
            result = new URL(String.format("%s/Juno/MobileOffline/Language/%s.zip", getBaseUrl(), languageUid));
        } catch (MalformedURLException e) {
        }

        return result;
    }

    public static String getGLUrl() {
        return getBaseUrl() + "/school/evc/lite/gl";
    }

    public static String getPLUrl() {
        return getBaseUrl() + "/school/evc/lite/pl";
    }

    public static String getBookPLUrl() {
        return getBaseUrl() + "/school/EVC/EVCEnter.ashx?";
    }

    public static String getMediaDownloadBaseUrl() {
        return getCacheOrBaseUrl();
    }

    // -- uses the cache server url if one is set, otherwise the base url
    private static String getCacheOrBaseUrl() {
        // A null cacheServerUrl, which is the initial state, means no cache server is used.
        // Passing null to setCacheServerUrl switches back to the base URL.
        return (cacheServerUrl != null) ? cacheServerUrl : getBaseUrl();
    }

    private static String cacheServerUrl = null;

    public static synchronized void setCacheServerUrl(String cacheServerUrl) {
        RemotePathResolver.cacheServerUrl = cacheServerUrl;
    }

    public static String getCacheServerBaseUrl() {
        return getCacheOrBaseUrl();
    }
}
