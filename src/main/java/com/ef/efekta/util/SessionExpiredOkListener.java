/*
 * Button listener from SessionExpiredRunnable: it dismisses the factory's current alert, then logs
 * out and opens login using the parent runnable's activity.
 */
package com.ef.efekta.util;

import android.view.View;

import com.ef.efekta.widget.AlertDialogFactory;

final class SessionExpiredOkListener implements View.OnClickListener {
	
	private SessionExpiredRunnable parent;
	
	SessionExpiredOkListener(SessionExpiredRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(View v) {
		AlertDialogFactory.getIntance().dismissAlert();
		SessionExpiredRunnable.logoutToLogin(parent.activity);
	}

}
