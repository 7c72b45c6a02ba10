/*
 * All three setContentView overloads call the base version and then bindViews, and onCreate sets
 * R.layout.activity only after the base onCreate, so binding and setupViews follow the base setup.
 * The five overridden UI methods do no work themselves: each posts a runnable holding its
 * arguments and returns at once. When the handler runs it, the runnable calls the matching super$
 * method, which reaches the StepActivity implementation, and calls run one at a time in the order
 * they were posted.
 */
package com.ef.efekta;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.googlecode.androidannotations.api.SdkVersionHelper;

/**
 * Subclass that binds the step views and the instructions fragment, then runs setupViews, and
 * routes the UI-thread methods of StepActivity through a handler.
 */
public final class StepActivity_ extends StepActivity {
    /**
     * Created during construction with no looper given, so it is tied to the constructing thread's
     * looper, normally the main thread, where every posted runnable then runs.
     */
    private Handler handler = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The base onCreate reads the active step first, which setupViews needs after binding.
        super.onCreate(savedInstanceState);
        // Goes through the override below, which inflates the layout and then binds the fields and
        // runs setupViews.
        setContentView(R.layout.activity);
    }

    private void bindViews() {
        debugScoreEditText = ((EditText) findViewById(R.id.stepDebugScoreEditText));
        titleText = ((TextView) findViewById(R.id.activityTitleTextField));
        resultText = ((TextView) findViewById(R.id.activityResultTextField));
        progressBar = ((ProgressBar) findViewById(R.id.stepContentLoadprogress));
        contentLoadingView = findViewById(R.id.stepContentLoadprogressSpinner);
        webView = ((WebView) findViewById(R.id.activityWebView));
        activityChooser = ((LinearLayout) findViewById(R.id.stepActivityChooser));
        activityIndicator = findViewById(R.id.stepActivityIndicatorView);
        commonSourceToggle = ((ImageView) findViewById(R.id.toggleCommonSource));
        activityContainer = ((RelativeLayout) findViewById(R.id.webViewGroup));
        loadingOverlay = ((RelativeLayout) findViewById(R.id.loadingCover));
        statusText = ((TextView) findViewById(R.id.downloadStatusText));
        commonSourceView = findViewById(R.id.activityInstructionsPlaceholder);
        debugLayout = ((LinearLayout) findViewById(R.id.stepDebug));
        // The support fragment manager returns null when the layout declares no fragment with this
        // id.
        instructionsFragment = ((ActivityInstructionsFragment) getSupportFragmentManager().findFragmentById(R.id.activityInstructions));
        // This is the view just stored as commonSourceToggle; the null check lets a layout without
        // it bind without a crash.
        View view = findViewById(R.id.toggleCommonSource);
        if (view != null) {
            view.setOnTouchListener(new ActivityTouchListener(this));
        }
        // Runs last, once every field above is bound.
        setupViews();
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Must follow super.setContentView, since before the layout is set findViewById finds
        // nothing; a second setContentView call binds and runs setupViews again.
        bindViews();
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindViews();
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        bindViews();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 there is no automatic onBackPressed, so the back key without repeat
        // is mapped to it here; repeats are ignored.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        // The event is passed on whether or not onBackPressed was just called.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void showAlert(String errorText) {
        handler.post(new StepActivityShowAlertRunnable(this, errorText));
    }

    @Override
    public final void gotoActivity(int index, boolean previouslySelected) {
        // Posts made in a row run in posting order, so repeated gotoActivity calls take effect in
        // the order they were made.
        handler.post(new StepActivityGotoActivityRunnable(this, index, previouslySelected));
    }

    @Override
    public final void handleASREvent(int eventType, Object data) {
        // Only the reference to data is held, so changes made to that object before the handler
        // runs are seen by the base handler.
        handler.post(new StepActivityASREventRunnable(this, eventType, data));
    }

    @Override
    public final void handleActivityReadyEvent() {
        handler.post(new StepActivityReadyEventRunnable(this));
    }

    @Override
    public final void gotoSummaryView() {
        handler.post(new StepActivityGotoSummaryRunnable(this));
    }

    // Called by the posted runnables to run the base implementations.
    void super$showAlert(String errorText) {
        // Calling showAlert here would hit the override and post again, never reaching the base
        // code; the same holds for every super$ method.
        super.showAlert(errorText);
    }

    void super$gotoActivity(int index, boolean previouslySelected) {
        super.gotoActivity(index, previouslySelected);
    }

    void super$handleASREvent(int eventType, Object data) {
        super.handleASREvent(eventType, data);
    }

    void super$handleActivityReadyEvent() {
        super.handleActivityReadyEvent();
    }

    void super$gotoSummaryView() {
        super.gotoSummaryView();
    }
}
