/*
 * Step progress whose children reference activity progress. No code here assigns children, so it
 * stays null unless it is filled reflectively.
 */
package com.ef.efekta.model.scoring;

import com.ef.efekta.model.ActivityProgressRef;

public class StepProgress extends Progress{
    private ActivityProgressRef[] children;

    public StepProgress() {
    }

    public ActivityProgressRef[] getChildren() {
        return children;
    }
}
