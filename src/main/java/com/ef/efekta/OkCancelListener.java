package com.ef.efekta;

import android.view.View;

import com.ef.efekta.widget.AlertDialogFactory;

/**
 * OK of the wrong-product alert: dismisses it and opens the download URL of the right product.
 */
final class OkCancelListener implements View.OnClickListener {
	private LoginActivity activity;
	private String downloadUrl;

	OkCancelListener(LoginActivity activity, String downloadUrl) {
		this.activity = activity;
		this.downloadUrl = downloadUrl;
	}

	@Override
	public final void onClick(View v) {
		// The alert is closed first, then the URL captured at construction is opened.
		AlertDialogFactory.getIntance().dismissAlert();
		activity.openUrl(downloadUrl);
	}
}
