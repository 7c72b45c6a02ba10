/*
 * Unit progress whose children reference lesson progress. No code here assigns children, so it
 * stays null unless it is filled reflectively.
 */
package com.ef.efekta.model.scoring;

import com.ef.efekta.model.LessonProgressRef;

public class UnitProgress extends Progress{
    private LessonProgressRef[] children;

    public UnitProgress() {
    }

    public LessonProgressRef[] getChildren() {
        return children;
    }
}
