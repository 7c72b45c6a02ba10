/*
 * When the forgot-password button's animation ends, sets its text back to black and animates its
 * scale back to 1. The listener is cleared on that shared animator so the scale-back does not call
 * this handler again.
 */
package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.ef.efekta.englishtown.R;

final class LoginColorAnimationListener extends AnimatorListenerAdapter {
	private LoginActivity activity;

	LoginColorAnimationListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		activity.forgotPasswordButton.setTextColor(activity.getResources().getColor(R.color.blackColor));
		activity.forgotPasswordButton.animate().scaleX(1.0f).scaleY(1.0f).setListener(null);
	}
}
