package com.ef.efekta.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ef.efekta.AppStorage;
import com.ef.efekta.EfektaApplication;
import com.ef.efekta.model.Settings;
import com.ef.efekta.services.ServiceProvider;

/**
 * Decides whether the installed version is below the server's minimum version, comparing
 * dot-separated parts numerically.
 */
public class AppVersionValidator {

    /**
     * Compares the version string
     * @return    true if current install version is less than minAppVersion
     */
    public static boolean appMustUpdate() {

        boolean mustUpdate = false;

        AppStorage appStorage = ServiceProvider.getAppStorage();
        Context appContext = ServiceProvider.getContext();

        Settings currentSettings = appStorage.getSettings();

        // Without stored settings there is no minimum to compare against, so no update is
        // required.
        if (currentSettings != null) {
            String minAppVersion = currentSettings.getMinAppVersion();
            String appVersion = getAppVersion(appContext);

            int result = 0;
            if (!appVersion.equals(minAppVersion)) {
                String[] appVersionSplit = appVersion.split("\\.");
                String[] minAppVersionSplit = minAppVersion.split("\\.");

                int version_pos = 0;
                // Skips leading parts that are equal as strings; version_pos ends at the first
                // differing part or at the end of the shorter version.
                for (; version_pos < appVersionSplit.length && version_pos < minAppVersionSplit.length
                        && appVersionSplit[version_pos].equals(minAppVersionSplit[version_pos]); version_pos++);

                //if a version part differs, compare it numerically
                if (version_pos < appVersionSplit.length && version_pos < minAppVersionSplit.length) {
                    // Numeric, not textual: "1.2.10" against "1.2.9" compares 10 with 9 and gives
                    // +1. A non-numeric part throws NumberFormatException.
                    result = Integer.valueOf(appVersionSplit[version_pos]).compareTo(Integer.valueOf(minAppVersionSplit[version_pos]));

                } else if (version_pos < appVersionSplit.length) {

                    // if appVersionSplit is longer (we got at end and couldn't get a
                    // difference in length)
                    boolean onlyZero = true;
                    for (; version_pos < appVersionSplit.length & onlyZero; version_pos++) {
                        onlyZero &= Integer.parseInt(appVersionSplit[version_pos]) == 0;
                    }

                    result = onlyZero ? 0 : +1;

                } else if (version_pos < minAppVersionSplit.length) {
                    // if minAppVersionSplit is longer, the app is older unless the rest of it is zeros

                    boolean onlyZero = true;
                    // "1.2" against "1.2.1" gives -1, so the app must update.
                    for (; version_pos < minAppVersionSplit.length & onlyZero; version_pos++) {
                        onlyZero &= Integer.parseInt(minAppVersionSplit[version_pos]) == 0;
                    }

                    result = onlyZero ? 0 : -1;
                }
            }
            mustUpdate = result < 0; //if result is negative app version is less than min app version (App should be updated)
        }
        return mustUpdate;
    }

    /**
     * Provides the detailed version string of the application.
     *
     * @param context
     *            An Android Context.
     * @return Detailed version string.
     */
    public static String getAppVersion(Context context) {
        // Returned when the package lookup fails outside debug builds.
        String version = "0.0.0";

        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (EfektaApplication.isDebug()) {
                throw new RuntimeException("Error getting own package name");
            }
        }

        return version;
    }
}
