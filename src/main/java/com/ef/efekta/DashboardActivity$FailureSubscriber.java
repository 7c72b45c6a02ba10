package com.ef.efekta;

import com.ef.efekta.services.AccessFailure;
import com.ef.efekta.services.Str;
import com.ef.efekta.util.LogoutUtils;
import com.squareup.otto.Subscribe;

/**
 * Bus subscriber kept as a separate object so the activity can register and unregister it with the
 * resume cycle.
 */
public class DashboardActivity$FailureSubscriber {

	private DashboardActivity activity;
	public DashboardActivity$FailureSubscriber(DashboardActivity dashboardActivity) {
		activity = dashboardActivity;
	}
	
	@Subscribe
	public void onAccessFailure(AccessFailure failure) {
		// Any access failure posted on the bus logs the current user out with a localized message.
		LogoutUtils.logoutCurrentUser(activity, activity.languageService.get(Str.LAN_LOG_OUT_MESSAGE));
	}
}
