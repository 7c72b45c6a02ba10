/*
 * Checks AppVersionValidator.appMustUpdate by setting the installed version name and the minimum
 * version in the settings, then asking whether the app must update.
 */
package com.ef.efekta.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ef.efekta.model.Settings;
import com.ef.efekta.services.ServiceProvider;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppVersionValidatorTest {

    private boolean mustUpdate(String appVersion, String minAppVersion) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's shadow package manager sets the version name that the app reports as
        // installed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = appVersion;
        // The minimum version goes into the stored settings, parsed by Gson from a one-field JSON
        // object, before the validator is asked.
        ServiceProvider.getAppStorage().setSettings(
                new Gson().fromJson("{\"minAppVersion\":\"" + minAppVersion + "\"}", Settings.class));
        return AppVersionValidator.appMustUpdate();
    }

    @Test
    public void versionsThatDifferOnlyInLengthCompareByTheirExtraParts() {
        assertFalse(mustUpdate("2.1.1", "2.1"));
        assertTrue(mustUpdate("2.1", "2.1.1"));
        // 2.1 against a minimum of 2.1.0 needs no update, so a missing part counts as zero.
        assertFalse(mustUpdate("2.1", "2.1.0"));
    }

    @Test
    public void aDifferingPartComparesAsANumber() {
        assertFalse(mustUpdate("2.10", "2.9"));
        assertTrue(mustUpdate("2.9", "2.10"));
    }
}
