/*
 * Forwards a tap on an entry of the account list to the activity, passing only the position; the
 * row view and id are ignored.
 */
package com.ef.efekta;

import android.view.View;
import android.widget.AdapterView;

final class AccountItemClickListener implements AdapterView.OnItemClickListener {
	private LoginActivity_ activity;

	AccountItemClickListener(LoginActivity_ activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.onAccountSelected(position);
	}
}
