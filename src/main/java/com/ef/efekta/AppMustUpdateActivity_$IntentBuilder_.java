package com.ef.efekta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Builds an explicit intent for AppMustUpdateActivity_.
 */
public class AppMustUpdateActivity_$IntentBuilder_ {

    private Context context;
    private final Intent intent;


    public AppMustUpdateActivity_$IntentBuilder_(Context context) {
        this.context = context;
        intent = new Intent(context, AppMustUpdateActivity_.class);
    }

    public Intent get() {
        return intent;
    }

    public AppMustUpdateActivity_$IntentBuilder_ flags(int flags) {
        // setFlags replaces all earlier flags rather than adding to them.
        intent.setFlags(flags);
        return this;
    }

    public void start() {
        context.startActivity(intent);
    }

    public void startForResult(int requestCode) {
        // Only an Activity can receive a result. Any other context starts the activity plainly and
        // drops requestCode.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

}
