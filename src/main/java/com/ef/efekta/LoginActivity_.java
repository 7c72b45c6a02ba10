/*
 * Subclass of LoginActivity that connects the login layout to the base class. onCreate sets the
 * layout, and each setContentView variant then fills the view fields, attaches the click and item
 * listeners and calls initViews. The base resume is moved to BackgroundExecutor, and
 * IntentBuilder_ builds intents aimed at this subclass.
 */
package com.ef.efekta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class LoginActivity_
    extends LoginActivity
{


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because it assigns languageService and appVersion, and the
        // initViews call reached through setContentView uses languageService in updateTexts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
    }

    private void bindViews() {
        forgotPasswordGroup = findViewById(R.id.forgotPasswordGroup);
        buttonListDivider = findViewById(R.id.buttonListDivider);
        forgotPasswordTitle = ((TextView) findViewById(R.id.forgotPasswordTitle));
        loginGroup = findViewById(R.id.loginGroup);
        forgotPasswordCancelButton = ((TextView) findViewById(R.id.forgotPasswordCancelButton));
        // The field is bound to the view with id forgotPasswordEmailOrUsername, which
        // showForgotPassword may fill in with the typed username.
        forgotPasswordEmail = ((EditText) findViewById(R.id.forgotPasswordEmailOrUsername));
        languageList = ((ListView) findViewById(R.id.listLanguage));
        forgotPasswordDescription = ((TextView) findViewById(R.id.forgotPasswordDescription));
        plusIcon = ((ImageView) findViewById(R.id.plusCloseIcon));
        forgotPasswordSendButton = ((TextView) findViewById(R.id.forgotPasswordSendButton));
        languageButtonText = ((TextView) findViewById(R.id.languageButtonText));
        forgotPasswordButton = ((TextView) findViewById(R.id.forgotPasswordButton));
        {
            View view = findViewById(R.id.btnLanguage);
            if (view!= null) {
                view.setOnClickListener(new LanguageButtonClickListener(this));
            }
        }
        {
            View view = findViewById(R.id.forgotPasswordButton);
            if (view!= null) {
                view.setOnClickListener(new ForgotPasswordButtonClickListener(this));
            }
        }
        {
            View view = findViewById(R.id.forgotPasswordSendButton);
            if (view!= null) {
                view.setOnClickListener(new ForgotPasswordSendClickListener(this));
            }
        }
        {
            View view = findViewById(R.id.forgotPasswordCancelButton);
            if (view!= null) {
                view.setOnClickListener(new ForgotPasswordCancelClickListener(this));
            }
        }
        {
            // listAccount is not stored in a field here; initViews looks it up itself and keeps it
            // in accountList.
            AdapterView view = ((AdapterView) findViewById(R.id.listAccount));
            if (view!= null) {
                view.setOnItemClickListener(new AccountItemClickListener(this));
            }
        }
        {
            AdapterView view = ((AdapterView) findViewById(R.id.listLanguage));
            if (view!= null) {
                view.setOnItemClickListener(new LanguageItemClickListener(this));
            }
        }
        // Runs last because initViews reads fields assigned above, such as forgotPasswordEmail and
        // languageButtonText.
        initViews();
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Overrides the base resume that onResume calls, so that work is queued on BackgroundExecutor
     * instead of running on the UI thread.
     */
    @Override
    public final void resume() {
        BackgroundExecutor.execute(new LoginResumeRunnable(this));
    }

    /**
     * Calls LoginActivity.resume directly, going around the override above.
     */
    void super$resume() {
        super.resume();
    }

    public static class IntentBuilder_ {

        private Context context;
        /**
         * Created once per builder, and get returns this same instance, so changes the caller
         * makes to it carry over into start.
         */
        private final Intent intent;

        public IntentBuilder_(Context context) {
            this.context = context;
            intent = new Intent(context, LoginActivity_.class);
        }

        public Intent get() {
            return intent;
        }

        /**
         * setFlags replaces any flags already set instead of adding to them.
         */
        public IntentBuilder_ flags(int flags) {
            intent.setFlags(flags);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }

        public void startForResult(int requestCode) {
            // Only an Activity can start for a result; from any other context the intent is
            // started plainly and requestCode is dropped.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }

    }
}
