/*
 * Static helpers with no shared state: dp-to-pixel scaling, tearing down a view tree, reading this
 * app's own package version and label, converting milliseconds to whole days, checking whether one
 * fixed package is installed, deleting a directory tree and testing for a connected network that
 * is not Wi-Fi. The private constructor keeps the class from being instantiated.
 */
package com.ef.efekta;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.io.File;
import java.io.IOException;

/**
 * Small helpers shared by the screens and services.
 */
public final class Utils {

	private Utils() {
	}

	public static int dpToPixels(Context context, int dp) {
		// The dp value is scaled by the screen density and rounded to the nearest pixel, halves
		// going up: 10 dp at density 1.5 gives 15, and 3 dp at 1.5 gives 4.5, which becomes 5.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Clears the background callbacks of the whole view tree and removes the children of every
	 * view group but adapter views, which do not support it.
	 */
	public static void unBindDrawables(View view) {
		// Returning on null keeps the recursion harmless when a child slot is empty.
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			// Clearing the callback stops the drawable from keeping a reference back to its view.
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are unbound before removeAllViews runs, because that call would empty the
			// child list first.
			for (int i = 0; i < group.getChildCount(); i++) {
				unBindDrawables(group.getChildAt(i));
			}
			// AdapterView throws UnsupportedOperationException from removeAllViews, so its
			// children are unbound but left attached.
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}

	public static int getApplicationVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	public static String getApplicationVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	public static String getApplicationName(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		return context.getPackageManager().getApplicationLabel(info).toString();
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// The NameNotFoundException for the app's own package becomes an unchecked
			// IllegalStateException, so callers do not have to catch it.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whole days, rounded down. */
	public static long millisToDays(long millis) {
		// One day is 86,400,000 ms, and integer division drops the remainder, so 172,799,999 ms
		// gives 1.
		return millis / (24L * 60 * 60 * 1000);
	}

	public static boolean hasAdobeInstalled(Context context) {
		try {
			// The lookup throws when the package is absent, so reaching the next line means it is
			// installed.
			context.getPackageManager().getPackageInfo("air.com.adobe.connectpro", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void delDirectory(String path) throws IOException {
		delete(new File(path));
	}

	private static void delete(File file) throws IOException {
		// listFiles returns null for a plain file or an unreadable directory, so the recursion
		// stops there.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children are deleted first because a directory can only be deleted once it is
				// empty.
				delete(child);
			}
		}
		// A file that is already gone is not an error. A failed delete throws and leaves whatever
		// has not yet been deleted in place.
		if (file.exists() && !file.delete()) {
			throw new IOException("Cannot delete " + file);
		}
	}

	public static boolean isNetworkAvailableAndNotWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// The result is false when there is no active network, when it is not connected, or when
		// it is Wi-Fi.
		return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI;
	}
}
