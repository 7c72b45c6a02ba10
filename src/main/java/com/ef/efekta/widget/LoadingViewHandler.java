/*
 * Drives a frame loop: each message shows the next frame only while the view is visible, then
 * always schedules another, so the loop continues while hidden.
 */
package com.ef.efekta.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class LoadingViewHandler extends Handler {
	private CommonLoadingView loadingView;

	LoadingViewHandler(CommonLoadingView loadingView) {
		this.loadingView = loadingView;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (loadingView.getVisibility() == View.VISIBLE) {
			CommonLoadingView.showNextFrame(loadingView);
		}

		loadingView.scheduleFrame();
	}
}
