/*
 * Immutable unit-level Result that keeps a list of lesson results alongside its own pass flag,
 * value and sub-result count.
 */
package com.ef.efekta.model.scoring;

import java.util.List;

public class UnitResult implements Result {

    private final boolean passed;
    private final float value;
    private final int nrSubResults;
    private final List<LessonResult> lessonResults;

    public UnitResult(boolean passed, float value, int nrSubResults, List<LessonResult> lessonResults) {
        this.passed = passed;
        this.value = value;
        this.nrSubResults = nrSubResults;
        // The list is stored by reference, so any later change made by the caller shows through
        // getLessonResults.
        this.lessonResults = lessonResults;
    }

    @Override
    public boolean isPassed() {
        return passed;
    }

    @Override
    public float getValue() {
        return value;
    }

    @Override
    public int getNrSubResults() {
        return nrSubResults;
    }


    public List<LessonResult> getLessonResults() {
        return lessonResults;
    }
}
