/*
 * When the language list's hide animation ends, the list is set to GONE.
 */
package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class LanguageMenuHideListener extends AnimatorListenerAdapter {
	private LoginActivity activity;

	LanguageMenuHideListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		activity.languageList.setVisibility(View.GONE);
		// The list's animator keeps its listener, so without clearing it a later animation, such
		// as showing the list, would hide it again.
		activity.languageList.animate().setListener(null);
	}
}
