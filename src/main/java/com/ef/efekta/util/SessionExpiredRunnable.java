/*
 * Runnable that shows an alert with the given message on an activity and leads to logout and login
 * when that alert is closed or cancelled. run does nothing if the activity is finishing or the
 * factory already shows an alert, so repeated posts still give one dialog.
 */
package com.ef.efekta.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ef.efekta.LoginActivity_;
import com.ef.efekta.widget.AlertDialogFactory;

final class SessionExpiredRunnable implements Runnable {

	final Activity activity;
	
	private String message;
	
	SessionExpiredRunnable(final Activity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public final void run() {
		if (activity.isFinishing()) {
			return;
		}
		if (AlertDialogFactory.getIntance().isAlertShowing()) {
			return;
		}
		// With a null okAction the alert has one Close button, and SessionExpiredOkListener is
		// attached to it.
		Dialog alert = AlertDialogFactory.getIntance().createAlert(
				activity, 
				"", 
				message, 
				new SessionExpiredOkListener(this), null);
		DialogInterface.OnCancelListener listener = new SessionExpiredCancelListener(this);
		alert.setOnCancelListener(listener);
		alert.show();
	}

	public static void logoutToLogin(Activity activity) {
		LogoutUtils.logoutCurrentUser();
		// CLEAR_TOP removes activities above an existing login activity, and the calling activity
		// is then finished.
		Intent login = new Intent(activity, LoginActivity_.class);
		login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		activity.startActivity(login);

		activity.finish();
	}
	
}
