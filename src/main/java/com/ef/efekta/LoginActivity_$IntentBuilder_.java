package com.ef.efekta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class LoginActivity_$IntentBuilder_ {

    private Context context;
    private final Intent intent;

    public LoginActivity_$IntentBuilder_(Context context) {
        this.context = context;
        // The intent always targets LoginActivity_, the subclass that binds the views.
        intent = new Intent(context, LoginActivity_.class);
    }

    public Intent get() {
        return intent;
    }

    public LoginActivity_$IntentBuilder_ flags(int flags) {
        intent.setFlags(flags);
        return this;
    }

    public void start() {
        context.startActivity(intent);
    }

    public void startForResult(int requestCode) {
        // A result can be requested only from an Activity. Other contexts start it with no result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

}
