/*
 * Displays one lesson as a tile: a background image loaded from a URL, a title, a lock overlay and
 * a score box with a check image. The title_gravity attribute read in the constructor decides in
 * updateLayout whether the title sits at the top with the score box below it, or at the bottom
 * with the score box above it. While attached, the tile listens for connectivity changes and
 * retries its image when the network returns and the placeholder is showing. Scores are shown at
 * once or after a three-second delay, and animateScore slides the box in and counts the number up.
 */
package com.ef.efekta;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.ConnectivityService;
import com.ef.efekta.services.ConnectivityStateEvent;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.uiadapter.LessonItem;
import com.ef.efekta.util.EFLogger;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;
import com.webimageloader.ImageLoader;

@EViewGroup(com.ef.efekta.englishtown.R.layout.lesson_tile_prototype)
public class LessonTileView extends RelativeLayout implements ConnectivityService.ConnectivityStateEventListener {
    protected static final String TAG = LessonTileView.class.getName();
    private ImageLoader imageLoader;
    private LessonItem lessonItem;
    private ConnectivityService connectivityService;
    /**
     * Value of the title_gravity attribute, 0 when unset; only 1 (layoutTop) puts the title at the
     * top, and any other value puts it at the bottom.
     */
    private int layoutMode;
    /**
     * Last passed score shown. setScore skips a call whose score equals it, and animateScore
     * counts up from it.
     */
    int score = 0;

    @ViewById
    ImageView checkImage;

    @ViewById
    ImageView backgroundImage;

    @ViewById
    ViewGroup scoreBox;

    @ViewById
    TextView scoreText;

    @ViewById
    ImageView lockImage;

    @ViewById
    TextView titleView;

    /**
     * Last URL given to setImageUrl, kept so onStateChange can retry it.
     */
    private String imageUrl;
    /**
     * True while the placeholder drawable is shown; it lets setImageUrl reload a URL that would
     * otherwise be skipped as unchanged.
     */
    boolean usingDefaultImage;
    private static final int layoutTop = 1;
    private Handler handler = new Handler();

    // Slides the score box in, fades in the check image and counts the score up
    static void animateScore(LessonTileView view, int newScore) {
        // The box starts shifted right by its own width and moves back by the same amount, ending
        // at 0; with a width of 120 it goes from 120 to 0 over 200 ms. The text is cleared first
        // so the old value is not seen while it slides.
        int width = view.scoreBox.getWidth();
        view.scoreText.setText("");
        view.scoreBox.setTranslationX(width);
        view.checkImage.setAlpha(0.0F);
        view.scoreBox.animate().translationXBy(-width).setDuration(200L);
        view.checkImage.animate().alpha(1.0F).setDuration(500L);
        // Counts from the stored score to the new one over 1.5 s, starting 0.4 s in so the slide
        // finishes first; each step goes to the update listener.
        ValueAnimator counter = ValueAnimator.ofInt(view.score, newScore).setDuration(1500L);
        counter.setStartDelay(400L);
        counter.addUpdateListener(new LessonTileScoreAnimatorListener(view));
        counter.start();
    }

    public LessonTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TypedArray is recycled in finally, so it is released even if reading the attribute
        // throws.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LessonTileView);
        try {
            layoutMode = array.getInteger(R.styleable.LessonTileView_title_gravity, 0);
        } finally {
            array.recycle();
        }
        // The layout editor has no services, so both fields stay null there and every later use is
        // guarded by the same check.
        if (!isInEditMode()) {
            imageLoader = ServiceProvider.getImageLoader();
            connectivityService = ServiceProvider.getConnectivityService();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // Registered only while attached; onDetachedFromWindow removes it again, so a detached
            // tile gets no callbacks.
            connectivityService.addListener(this);
        }
    }

    @Override
    public void onStateChange(ConnectivityStateEvent newState) {
        // Retries only over the placeholder. If setImageUrl was never called, imageUrl is null and
        // the call does nothing.
        if (newState.isNetworkAvailable() && usingDefaultImage) {
            setImageUrl(imageUrl);
        }
    }

    @AfterViews
    final void updateLayout() {
        if (layoutMode == layoutTop) {
            RelativeLayout.LayoutParams titleParams = (android.widget.RelativeLayout.LayoutParams) titleView.getLayoutParams();
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleView.setLayoutParams(titleParams);
            RelativeLayout.LayoutParams scoreParams = (android.widget.RelativeLayout.LayoutParams) scoreBox.getLayoutParams();
            scoreParams.addRule(RelativeLayout.BELOW, com.ef.efekta.englishtown.R.id.tileTitle);
            scoreBox.setLayoutParams(scoreParams);
            scoreBox.invalidate();
        } else {
            RelativeLayout.LayoutParams titleParams = (android.widget.RelativeLayout.LayoutParams) titleView.getLayoutParams();
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            titleView.setLayoutParams(titleParams);
            RelativeLayout.LayoutParams scoreParams = (android.widget.RelativeLayout.LayoutParams) scoreBox.getLayoutParams();
            scoreParams.addRule(RelativeLayout.ABOVE, com.ef.efekta.englishtown.R.id.tileTitle);
            scoreBox.setLayoutParams(scoreParams);
            scoreBox.invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // As in attach, only outside edit mode, because connectivityService is null in the editor.
        if (!isInEditMode()) {
            connectivityService.removeListener(this);
        }
    }

    public void setImageUrl(String url) {
        // Null URLs are ignored. A repeat of the current URL is skipped unless the placeholder is
        // showing: after "a" loads, setImageUrl("a") does nothing, but if "a" fell back to the
        // placeholder it is loaded again.
        if (url != null && (!TextUtils.equals(url, imageUrl) || usingDefaultImage)) {
            imageUrl = url;

            // A non-null bitmap from the loader is shown at once; a null result shows the
            // placeholder and sets usingDefaultImage, so a later call or a network change retries.
            Bitmap bitmap = imageLoader.load(backgroundImage, url, new LessonTileImageListener(this));
            if (bitmap != null) {
                // Image loaded into ImageView
                imageUrl = url;
                usingDefaultImage = false;
                backgroundImage.setImageBitmap(bitmap);
            } else {
                // Use default image
                usingDefaultImage = true;
                backgroundImage.setImageResource(com.ef.efekta.englishtown.R.drawable.tileImageDefaultBackground);
            }
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Does nothing when newScore equals the stored score. With a delay, the box is hidden
     * (INVISIBLE keeps its space for a pass, GONE for a fail) and the runnable gets passed and
     * newScore after 3 s. Without a delay, the box is shown only for a pass, and the score is
     * stored only for a pass: from 0, setScore(false, 40, false) hides the box, sets "40%" and
     * leaves score at 0.
     */
    public void setScore(final boolean passed, final int newScore, final boolean withDelay) {
        if (score != newScore) {
            if (withDelay) {
                scoreBox.setVisibility(passed ? View.INVISIBLE : View.GONE);
                handler.postDelayed(new LessonTileScoreRunnable(this, passed, newScore), 3000);
            } else {
                scoreBox.setVisibility(passed ? View.VISIBLE : View.GONE);
                scoreText.setText(String.format("%d%%", newScore));
                if (passed) {
                    score = newScore;
                }
                EFLogger.d(TAG, "updateScoreInBackground");
            }
        }
    }

    public void setLocked(final boolean locked) {
        if (locked) {
            lockImage.setVisibility(View.VISIBLE);
        } else {
            lockImage.setVisibility(View.GONE);
        }
    }

    public void setScoreContentDescription(int position) {
        // Positions are 0-based and descriptions 1-based, so position 0 gives
        // "lessonScoreTextView1".
        scoreText.setContentDescription("lessonScoreTextView" + (position + 1));
    }

    public void setLessonItem(LessonItem lessonItem) {
        this.lessonItem = lessonItem;
    }
    
    public LessonItem getLessonItem() {
    		return lessonItem;
    }

}
