package com.ef.efekta.util;

import android.app.Activity;

import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.uiadapter.CourseUiProxy;

public class LogoutUtils {

    private static final EFLogger logger = new EFLogger(LogoutUtils.class);

    /**
     * Forces the logout of the current user: cancels media downloads, clears the course adapter
     * and resets the user session.
     */
    public static void logoutCurrentUser() {
        // Expects a current user to be present, since its username is read here.
        logger.info("Forcing logout of user {}", ServiceProvider.getAppStorage().getCurrentUser().getUsername());
        ServiceProvider.getSyncService().cancelAllMedia();
        CourseUiProxy.getInstance().clearCurrentAdapterForLogout();
        ServiceProvider.getLoginService().resetUserSession();
    }

    /**
     * Logs out the current user on the UI thread of the given activity.
     *
     * @param activity current activity
     */
    public static void logoutCurrentUser(Activity activity, String message) {
        // Callable from any thread; the work is posted to the activity's UI thread.
        activity.runOnUiThread(new SessionExpiredRunnable(activity, message));
    }
}
