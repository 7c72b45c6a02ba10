/*
 * Subclass of LessonTileView that inflates lesson_tile_prototype into itself, binds each child
 * view by id and then runs updateLayout. build() makes and inflates a tile in one call from code.
 */
package com.ef.efekta;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;

public final class LessonTileView_ extends LessonTileView {
	private boolean inflated = false;
	private Context hostContext;
	
	public LessonTileView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		hostContext = getContext();
		if (hostContext instanceof Activity) {
		}
	}
	
	@Override
	public final void onFinishInflate() {
		// The flag makes inflation happen once per instance even if onFinishInflate is called
		// again.
		if (!(this.inflated)) {
			this.inflated=true;
			
			View.inflate(getContext(), R.layout.lesson_tile_prototype, this);
			checkImage = ((ImageView)findViewById(R.id.checkImageView));
			backgroundImage = ((ImageView)findViewById(R.id.unitTileImage));
			findViewById(R.id.unitTileScoreBox);
			scoreText = ((TextView)findViewById(R.id.scoreTextView));
			lockImage = ((ImageView)findViewById(R.id.lockOverlayImage));
			titleView = ((TextView)findViewById(R.id.tileTitle));
			scoreBox = ((ViewGroup)findViewById(R.id.scoreViewGroup));
			// Runs only after titleView and scoreBox are bound, since updateLayout reads their
			// layout params.
			updateLayout();
		}
		super.onFinishInflate();
		
	}
	
	public static LessonTileView build(Context context, AttributeSet attrs) {
		LessonTileView_ instance = new LessonTileView_(context, attrs);
		// Called here because a view made in code is not inflated by the framework.
		instance.onFinishInflate();
		return instance;
	}
}
