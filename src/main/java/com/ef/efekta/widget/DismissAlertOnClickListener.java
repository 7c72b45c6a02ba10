/*
 * Click listener that forwards every click, from any view, to the factory's dismissAlert, the same
 * as DismissAlertListener.
 */
package com.ef.efekta.widget;

import android.view.View;

final class DismissAlertOnClickListener implements View.OnClickListener {
	private AlertDialogFactory factory;

	DismissAlertOnClickListener(AlertDialogFactory factory) {
		this.factory = factory;
	}

	@Override
	public final void onClick(View v) {
		factory.dismissAlert();
	}
}
