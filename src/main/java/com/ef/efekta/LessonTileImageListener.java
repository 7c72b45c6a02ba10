/*
 * Receives image-load results for a lesson tile and records on the tile whether its default image
 * is still the one shown.
 */
package com.ef.efekta;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ef.efekta.util.EFLogger;
import com.webimageloader.ImageLoader;

final class LessonTileImageListener implements ImageLoader.Listener
{
	private LessonTileView view;
	
	LessonTileImageListener(LessonTileView view) 
	{
		this.view = view;
	}
	
	@Override
	public void onError(Object image, Throwable err) 
	{
		view.usingDefaultImage = true;
		EFLogger.d(LessonTileView.TAG, "Failed to load image", err);
	}
	
	@Override
	public void onSuccess(Object image, Bitmap bitmap) 
	{
		// The image argument must be the target ImageView, or this cast throws.
		ImageView imageView = (ImageView)image;
		view.usingDefaultImage = false;
		imageView.setImageBitmap(bitmap);
	}
}
