/*
 * Immutable lesson-level Result that keeps a list of step results alongside its own pass flag,
 * value and sub-result count.
 */
package com.ef.efekta.model.scoring;

import java.util.List;

public class LessonResult implements Result {
    private final boolean passed;
    private final float value;
    private final int nrSubResults;

    private final List<StepResult> stepResults;

    public LessonResult(boolean passed, float value, int nrSubResults, List<StepResult> stepResults) {
        this.passed = passed;
        this.value = value;
        this.nrSubResults = nrSubResults;
        // The list is stored by reference, so any later change made by the caller shows through
        // getStepResults.
        this.stepResults = stepResults;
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


    public List<StepResult> getStepResults() {
        return stepResults;
    }
}
