package com.ef.efekta;

import android.util.Log;

/**
 * Delivers a payload with its index to the activity, logging runtime errors instead of crashing
 * the thread.
 */
final class StepActivityObjectRunnable implements Runnable {
    private StepActivity_ activity;
    private int index;
    private Object payload;

    StepActivityObjectRunnable(StepActivity_ activity, int index, Object payload) {
        this.activity = activity;
        this.index = index;
        this.payload = payload;
    }

    public final void run() {
        try {
            this.activity.super$handleASREvent(this.index, this.payload);
        } catch (RuntimeException exception) {
            Log.e("StepActivity_", "A runtime exception was thrown while executing code in a runnable", exception);
        }
    }
}
