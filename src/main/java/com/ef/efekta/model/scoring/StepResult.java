/*
 * Step-level Result that adds a started flag, so a step that is not passed can be either begun or
 * untouched. Unlike the other fields, nrSubResults is not final, though nothing here changes it.
 */
package com.ef.efekta.model.scoring;

public class StepResult implements Result {
    private final boolean passed;
    private final boolean started;
    private final float value;
    private int nrSubResults;

    public StepResult(boolean passed, boolean started, float value, int nrSubResults) {
        this.passed = passed;
        this.started = started;
        this.value = value;
        this.nrSubResults = nrSubResults;
    }

    @Override
    public boolean isPassed() {
        return passed;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public float getValue() {
        return value;
    }

    @Override
    public int getNrSubResults() {
        return nrSubResults;
    }
}
