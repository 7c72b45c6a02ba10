/*
 * Tile subclass that inflates the layout, binds every view field by id, attaches the click and
 * touch listeners and then runs setupViews. handleOffline, flipBack and flipView are overridden to
 * post runnables to a Handler, and those runnables reach the base logic through the super$
 * methods. Calls from outside the looper thread, and internal calls such as handleOffline inside
 * reloadTile, therefore run later on the looper of the thread that built the tile.
 */
package com.ef.efekta;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.widget.CommonLoadingView;

public final class DashboardGLPLTile_ extends DashboardGLPLTile {
  private Context  context_;
  /**
   * Guards onFinishInflate so the layout is inflated and the views bound only once, even though
   * build calls it directly and it may be called again as the view is inflated.
   */
  private boolean  inflated  = false;
  /**
   * Created without a looper argument, so it posts to the looper of the thread that constructs the
   * tile.
   */
  private Handler  handler   = new Handler();

  public DashboardGLPLTile_(Context context, AttributeSet attrs) {
    super(context, attrs);
    context_ = getContext();
    if (context_ instanceof Activity) {
      ;
    }
  }

  /**
   * Creates the tile in code and calls onFinishInflate itself, because no layout inflater does so
   * on this path.
   */
  public static DashboardGLPLTile build(Context context, AttributeSet attrs) {
    DashboardGLPLTile_ instance = new DashboardGLPLTile_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!inflated) {
      inflated = true;
      inflate(getContext(), R.layout.dashboard_glpl_tile, this);
      adobeInstrInstall = (TextView) findViewById(R.id.adobeInstrInstall);
      installAdobeInstruction = (RelativeLayout) findViewById(R.id.installAdobeInstruction);
      arrowImageView = findViewById(R.id.arrowImageView);
      adobeInstrTitle = (TextView) findViewById(R.id.adobeInstrTitle);
      loadingTextView = (TextView) findViewById(R.id.loadingTextView);
      topicTextView = (TextView) findViewById(R.id.topicTextView);
      statusTextView = (TextView) findViewById(R.id.statusTextView);
      warningTextView = (TextView) findViewById(R.id.warningTextView);
      adobeWebView = (WebView) findViewById(R.id.adobeWebView);
      glplTile = (RelativeLayout) findViewById(R.id.glplTile);
      adobeInstrMessage = (TextView) findViewById(R.id.adobeInstrMessage);
      frontView = (RelativeLayout) findViewById(R.id.frontView);
      backView = (RelativeLayout) findViewById(R.id.backView);
      webView = (WebView) findViewById(R.id.webView);
      loadingSpinner = (CommonLoadingView) findViewById(R.id.loadingSpinner);
      onlineLessonLoadingView = (RelativeLayout) findViewById(R.id.onlineLessonLoadingView);
      // Each listener is attached only if its view exists in the inflated layout; a missing id
      // leaves that view without a listener.
      View view_installAdobeInstruction = findViewById(R.id.installAdobeInstruction);
      if (view_installAdobeInstruction != null) {
        view_installAdobeInstruction.setOnClickListener(new InstallClickListener(this));
      }
      View view_backView = findViewById(R.id.backView);
      if (view_backView != null) {
        view_backView.setOnTouchListener(new BackViewTouchListener(this));
      }
      View view_loadingView = findViewById(R.id.loadingView);
      if (view_loadingView != null) {
        view_loadingView.setOnTouchListener(new LoadingViewTouchListener(this));
      }
      // setupViews runs only after all fields are bound, because it uses webView, frontView,
      // backView and the install views.
      setupViews();
    }
    super.onFinishInflate();
  }

  @Override
  public void handleOffline() {
    handler.post(new HandleOfflineRunnable(this));
  }

  @Override
  public void flipBack() {
    handler.post(new FlipBackRunnable(this));
  }

  @Override
  public void flipView() {
    handler.post(new FlipViewRunnable(this));
  }

  // Called by the posted runnables to run the base implementations.
  void super$handleOffline() {
    super.handleOffline();
  }

  void super$flipBack() {
    super.flipBack();
  }

  void super$flipView() {
    super.flipView();
  }

}
