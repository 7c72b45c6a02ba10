/*
 * Fixed settings returned by static getters: a pull interval, offline warning and cutoff timeouts,
 * a storage cap, a settings interval, pass thresholds in percent, and two names.
 */
package com.ef.efekta;

public class Prefs {

    /**
     * Periodicity for pulling the course updates from server (in milliseconds)
     */
    public static long getPullIntervelMillis() {
	    return 0;
    }

    public static long getUserWarnGoOnlineTimeoutMillis() {
        // 28 days in milliseconds, 2,419,200,000; the long literals keep the product from
        // overflowing int.
        return 1000L*60L*60L*24L*28L;
    }

    public static long getMaxStorageBytes()
    {
        // 450,000,000 bytes.
        return 450000000;
    }

	public static long getUserMustGoOnlineTimeoutMillis() {
		// 35 days in milliseconds, 3,024,000,000, computed in long arithmetic.
		return 1000L*60L*60L*24L*35L;
	}

    public static long getSettingsIntervalMillis()
    {
        // 86,400,000 fits in an int and is widened to long on return.
        return 24 * 60 * 60 * 1000;   // one day
    }

    public static float getPassStepPercentage() {
	    return 60f;
    }

    public static float getPassActivityPercentage() {
	    return 70f;
    }

    public static float getPassLessonPercentage() {
	    return 100f;
    }

    public static float getPassUnitPercentage() {
	    return 100f;
    }


	public static String getSiteVersion() {
		return "development";
	}

	public static String getActivityScoreStorePrefsName() {
		return "com.ef.efekta.activity.core.store";
	}
}
