package com.ef.efekta;

import android.util.Log;

/**
 * Delivers an ASR event with its data to the activity, logging runtime errors instead of crashing
 * the thread.
 */
final class StepActivityASREventRunnable implements Runnable {
    private StepActivity_ activity;
    private int event;
    private Object data;

    StepActivityASREventRunnable(StepActivity_ activity, int event, Object data) {
        this.activity = activity;
        this.event = event;
        this.data = data;
    }

    public final void run() {
        try {
            // Calls the base handler, because handleASREvent on this class only posts another
            // runnable; event and the data reference are those captured at construction.
            this.activity.super$handleASREvent(this.event, this.data);
        } catch (RuntimeException exception) {
            Log.e("StepActivity_", "A runtime exception was thrown while executing code in a runnable", exception);
        }
    }
}
