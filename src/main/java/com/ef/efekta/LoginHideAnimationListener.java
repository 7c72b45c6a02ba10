/*
 * After the forgot-password group's animation finishes, sets the group to GONE. It also clears the
 * group's animator listener so later animations on it do not hide it again.
 */
package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class LoginHideAnimationListener extends AnimatorListenerAdapter {
	private LoginActivity activity;

	LoginHideAnimationListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		activity.forgotPasswordGroup.setVisibility(View.GONE);
		activity.forgotPasswordGroup.animate().setListener(null);
	}
}
