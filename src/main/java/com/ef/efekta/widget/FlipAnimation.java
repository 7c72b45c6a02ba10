/*
 * Animation that flips between two view groups around the vertical axis over 500 ms. The first
 * half turns the view from 0 to 90 degrees. At the midpoint it hides fromView and shows toView,
 * and the second half turns from -90 back to 0, so the new side ends facing forward. reverse swaps
 * the two views so the same instance can flip back.
 */
package com.ef.efekta.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

	private Camera camera;
	
	private ViewGroup fromView;
	private ViewGroup toView;
	
	private float centerX;
	private float centerY;
	
	/**
	 * Makes the visibility swap happen once per run; reverse clears it.
	 */
	private boolean flipped;

	private static final String logTag = FlipAnimation.class.getName();
	
	public FlipAnimation(ViewGroup fromView, ViewGroup toView, int centerX, int centerY) {
		this.fromView = fromView;
		this.toView = toView;
		this.centerX = centerX;
		this.centerY = centerY;
		
		setDuration(500);
		setFillAfter(true);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}
	
	public void reverse() {
		ViewGroup temp = toView;
		toView = fromView;
		fromView = temp;
		flipped = false;
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is only created here, so applyTransformation needs initialize to have run
		// first.
		camera = new Camera();
	}
	
	@Override
	protected void applyTransformation(float t, Transformation transformation) {
		
		final double r = Math.PI * t;
		// degree is 180 * t; for example, t = 0.25 gives 45, and t = 0.75 gives 135 - 180 = -45.
		float degree = (float) (r * 180 / Math.PI);
		
		if (t >= 0.5f) {
			degree = degree - 180;
			if (!flipped) {
				fromView.setVisibility(View.GONE);
				toView.setVisibility(View.VISIBLE);
				flipped = true;
			}
		}
		
		Matrix matrix = transformation.getMatrix();
		
		camera.save();
		// Pushes the view back by up to centerX, most at the midpoint where sin(r) is 1, to give
		// depth.
		camera.translate(0, 0, (float) (centerX * Math.sin(r)));
		camera.rotateY(degree);
		camera.getMatrix(matrix);
		camera.restore();
		
		// Moves the rotation origin from the top-left corner to (centerX, centerY).
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
	
}
