package com.ef.efekta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

    public static GLPLActivity_.IntentBuilder_ intent(Context context) {
        return new GLPLActivity_.IntentBuilder_(context);
    }

    /**
     * Intent builder for {@link GLPLActivity GLPLActivity}
     * */
    public static class IntentBuilder_ {

        /**
         * The intent instance to configure.
         * */
        private final Intent intent;
        private Context context;

        /**
         * Creates the builder for an intent using the specified context and
         * {@link GLPLActivity GLPLActivity} class
         * */
        public IntentBuilder_(Context context) {
            this.context = context;
            // The intent targets the GLPLActivity_ subclass, since that is the class that binds the
            // views.
            intent = new Intent(context, GLPLActivity_.class);
        }

        /**
         * Get intent to start {@link GLPLActivity GLPLActivity} later.
         * */
        public Intent get() {
            return intent;
        }

        /**
         * Set the flags to be used in the intent
         * 
         * @see android.content.Intent#setFlags(int)
         * */
        public IntentBuilder_ flags(int flags) {
            intent.setFlags(flags);
            return this;
        }

        /**
         * Start activity that matches this builder specification.
         * 
         * @see android.content.Context#startActivity(android.content.Intent)
         * */
        public void start() {
            context.startActivity(intent);
        }

        /**
         * Start activity that matches this builder specification for a result.
         * 
         * @see android.app.Activity#startActivityForResult(android.content.Intent,
         *      int)
         * @param requestCode
         *            The request code to start activity with
         * */
        public void startForResult(int requestCode) {
            // Only an Activity can receive results; with any other context the request code is dropped
            // and a plain start is used.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
            else {
                context.startActivity(intent);
            }
        }

    }
}
