package com.ef.efekta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Intent builder for {@link StepActivity StepActivity}
 * */
public class StepActivity_$IntentBuilder_ {

    /**
     * The intent instance to configure.
     * */
    private final Intent intent;
    private Context context;

    /**
     * Creates the builder for an intent using the specified context and
     * {@link StepActivity StepActivity} class
     * */
    public StepActivity_$IntentBuilder_(Context context) {
        this.context = context;
        // The intent targets the StepActivity_ subclass, since that is the class that binds the
        // views.
        intent = new Intent(context, StepActivity_.class);
    }

    /**
     * Get intent to start {@link StepActivity StepActivity} later.
     * */
    public Intent get() {
        return intent;
    }

    /**
     * Set the flags to be used in the intent
     * 
     * @see android.content.Intent#setFlags(int)
     * */
    public StepActivity_$IntentBuilder_ flags(int flags) {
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
