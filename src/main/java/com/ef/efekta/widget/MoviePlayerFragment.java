/*
 * Shows a video on a SurfaceView. Playback is handled by VideoSurfaceCallback, which creates,
 * starts and releases mediaPlayer as the surface is created and destroyed, so both fields are
 * package-private for it.
 */
package com.ef.efekta.widget;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.ef.efekta.englishtown.R;

/**
 * A {@link Fragment} subclass.
 */
public class MoviePlayerFragment extends Fragment {

	/**
	 * Null until the surface is first created; each new surface creates a new player.
	 */
	MediaPlayer mediaPlayer;
	SurfaceView surfaceView;

	public MoviePlayerFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		View uiLayout = inflater.inflate(R.layout.video, null);
		// R.layout.video must contain a SurfaceView with this id, or getHolder on the next line
		// throws.
		surfaceView = (SurfaceView) uiLayout.findViewById(R.id.surfaceView);
		surfaceView.getHolder().addCallback(new VideoSurfaceCallback(this));

		return uiLayout;
	}

}
