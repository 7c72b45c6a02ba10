package com.ef.efekta.widget;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Creates and starts a new player each time the surface is created, and releases it when the
 * surface is destroyed; prepare is synchronous and blocks this thread.
 */
final class VideoSurfaceCallback implements SurfaceHolder.Callback {
	private MoviePlayerFragment fragment;

	VideoSurfaceCallback(MoviePlayerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		fragment.mediaPlayer.release();
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		fragment.mediaPlayer = new MediaPlayer();

		try {
			fragment.mediaPlayer.setDisplay(fragment.surfaceView.getHolder());
			fragment.mediaPlayer
				.setDataSource("/sdcard/E12ActivityTest/app/_shared/school-ui-shared/latest/mock/video/sample.mp4");
			fragment.mediaPlayer.prepare();
			fragment.mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
		int height) {
	}
}
