package com.ef.efekta;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.ef.efekta.englishtown.R;

/**
 * Subclass that wires the layout and views, then runs setupWebView.
 */
public final class GLPLActivity_ extends GLPLActivity
{

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glpl);
    }

    private void bindViews() {
        webView = ((WebView) findViewById(R.id.glWebview));
        setupWebView();
    }

    /**
     * Every setContentView overload rebinds webView and reruns setupWebView, so each call reloads
     * the page.
     */
    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindViews();
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        bindViews();
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        bindViews();
    }

    public static GLPLActivity_$IntentBuilder_ intent(Context context) {
        return new GLPLActivity_$IntentBuilder_(context);
    }

}
