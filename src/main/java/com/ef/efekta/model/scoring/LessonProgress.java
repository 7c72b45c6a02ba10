/*
 * Lesson progress whose children reference step progress. No code here assigns children, so it
 * stays null unless it is filled reflectively.
 */
package com.ef.efekta.model.scoring;

import com.ef.efekta.model.StepProgressRef;

public class LessonProgress extends Progress{
    private StepProgressRef[] children;
    public LessonProgress() {

    }

    public StepProgressRef[] getChildren() {
        return children;
    }
}
