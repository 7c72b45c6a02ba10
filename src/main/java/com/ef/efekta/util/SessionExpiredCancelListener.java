/*
 * Cancel listener from SessionExpiredRunnable: cancelling the alert, for example with the back
 * key, logs out and opens login through the parent's activity.
 */
package com.ef.efekta.util;

import android.content.DialogInterface;

final class SessionExpiredCancelListener implements DialogInterface.OnCancelListener {
	
	private SessionExpiredRunnable parent;
	
	SessionExpiredCancelListener(SessionExpiredRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		SessionExpiredRunnable.logoutToLogin(parent.activity);
	}

}
