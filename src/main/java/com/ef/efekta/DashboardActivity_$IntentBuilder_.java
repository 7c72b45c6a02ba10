package com.ef.efekta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Builds an intent for DashboardActivity_ from the given context.
 */
public class DashboardActivity_$IntentBuilder_ {
    private Context context;
    private final Intent intent;

    public DashboardActivity_$IntentBuilder_(Context context) {
        this.context = context;
        // The intent is created once; flags and starts all act on this same instance.
        intent = new Intent(context, DashboardActivity_.class);
    }

    public Intent get() {
        return intent;
    }

    public DashboardActivity_$IntentBuilder_ flags(int flags) {
        // Replaces any flags set before rather than adding to them.
        intent.setFlags(flags);
        return this;
    }

    public void start() {
        context.startActivity(intent);
    }

    public void startForResult(int requestCode) {
        // Only an Activity can receive a result; other contexts start normally and the request
        // code is dropped.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
            return;
        } else {
            context.startActivity(intent);
            return;
        }
    }
}
