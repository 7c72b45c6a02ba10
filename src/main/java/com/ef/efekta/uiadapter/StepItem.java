package com.ef.efekta.uiadapter;

import java.util.ArrayList;

/**
 * Describes a step
 */
public class StepItem extends Item {

    /**
     * Describes the current state of a Step
     */
    public enum StepState {

        /** Means that the step was not yet completed. */
        NEW,

        /** Means that the step was started but not yet finished. */
        STARTED,

        /** Means that the step was started and passed. */
        PASSED,

        /** Means that all items in the step were correct. */
        PERFECT

    }

    /**
     * Only the state and action label can change, and only from inside this package through the
     * package-private setters.
     */
    private StepState stepState;

    private String actionLabel;

    /**
     * May be null, as the dummy adapter passes null here.
     */
    private final ArrayList<String> activities;

    public StepItem(String id, String title, String subtitle, StepState stepState, String actionLabel, ArrayList<String> activities) {
        super(id, title, subtitle);
        this.stepState = stepState;
        this.actionLabel = actionLabel;
        this.activities = activities;
    }

    public StepState getStepState() {
        return stepState;
    }

    public String getActionLabel() {
        return actionLabel;
    }

    final void setStepState(StepState stepState) {
        this.stepState = stepState;
    }

    public ArrayList<String> getActivities() {
        return activities;
    }

    final void setActionLabel(String actionLabel) {
        this.actionLabel = actionLabel;
    }

}
