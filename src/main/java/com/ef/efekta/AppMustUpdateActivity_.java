/*
 * Subclass that wires the forced-update screen. onCreate requests a title-less window, runs the
 * base onCreate, then sets the layout. Every setContentView variant binds the message and logo
 * views, attaches a listener to the tile and calls setupViews. The static intent builder targets
 * this subclass, so this wiring runs whenever the screen is started through it.
 */
package com.ef.efekta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.googlecode.androidannotations.api.SdkVersionHelper;

public final class AppMustUpdateActivity_
    extends AppMustUpdateActivity {


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        getApplication();
        // The no-title feature must be requested before any content is set, so it comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appmustupdate);
    }

    /**
     * The fields are assigned before setupViews runs, because setupViews writes to messageText and
     * logoImage directly; a layout without the tile leaves the screen with no click listener.
     */
    private void bindViews() {
        messageText = ((TextView) findViewById(R.id.appMustUpdateText));
        logoImage = ((ImageView) findViewById(R.id.logoExtra));
        View tile = findViewById(R.id.tile);
        if (tile!= null) {
            tile.setOnClickListener(new MustUpdateClickListener(this));
        }
        setupViews();
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
    public final boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Only on platforms older than Eclair, which have no framework call to onBackPressed, the
        // first back press is forwarded by hand; the event still reaches super afterwards.
        if ((SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public static AppMustUpdateActivity_.IntentBuilder_ intent(Context context) {
        return new AppMustUpdateActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_ {

        private Context context;
        private final Intent intent;


        public IntentBuilder_(Context context) {
            this.context = context;
            intent = new Intent(context, AppMustUpdateActivity_.class);
        }

        public Intent get() {
            return intent;
        }

        /**
         * setFlags replaces any flags set earlier rather than adding to them.
         */
        public IntentBuilder_ flags(int flags) {
            intent.setFlags(flags);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }

        /**
         * Only an Activity can deliver a result; for any other context the intent is started
         * plainly and requestCode is dropped.
         */
        public void startForResult(int requestCode) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }

    }
}
