/*
 * Click listener that asks the given AlertDialogFactory to dismiss its alert, whichever view was
 * clicked.
 */
package com.ef.efekta.widget;

import android.view.View;

final class DismissAlertListener implements View.OnClickListener {
	private AlertDialogFactory factory;

	DismissAlertListener(AlertDialogFactory factory) {
		this.factory = factory;
	}

	@Override
	public final void onClick(View v) {
		factory.dismissAlert();
	}
}
