/*
 * Immutable Result for a single activity, so getNrSubResults always reports one.
 */
package com.ef.efekta.model.scoring;

public class ActivityResult implements Result{
    /**
     * Shared placeholder for a missing result: not passed, value 0, yet still counted as one
     * sub-result by any strategy that weights by getNrSubResults.
     */
    public final static ActivityResult NO_RESULT = new ActivityResult(false, 0);
    private final boolean passed;
    private final float value;

    public ActivityResult(boolean passed, float value) {
        this.passed = passed;
        this.value = value;
    }


    @Override
    public float getValue() {
        return value;
    }

    @Override
    public boolean isPassed() {
        return passed;
    }

    @Override
    public int getNrSubResults() {
        return 1;
    }
}
