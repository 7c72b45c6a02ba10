package com.ef.efekta;

import android.util.Log;

/**
 * Runs the activity's base gotoActivity later, logging runtime errors instead of crashing the
 * thread.
 */
final class StepActivityGotoActivityRunnable implements Runnable {
    private StepActivity_ activity;
    private boolean previouslySelected;
    private int index;

    /**
     * The parameters come as index then previouslySelected, the reverse of the field order.
     */
    StepActivityGotoActivityRunnable(StepActivity_ activity, int index, boolean previouslySelected) {
        this.activity = activity;
        this.index = index;
        this.previouslySelected = previouslySelected;
    }

    public final void run() {
        try {
            // The index and previouslySelected flag are captured when the runnable is built.
            this.activity.super$gotoActivity(this.index, this.previouslySelected);
        } catch (RuntimeException exception) {
            // Only RuntimeException is caught; an Error still reaches the main thread.
            Log.e("StepActivity_", "A runtime exception was thrown while executing code in a runnable", exception);
        }
    }
}
