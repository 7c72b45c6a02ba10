/*
 * Immutable Result returned by both ResultStrategy implementations, carrying a pass flag, a value
 * and the count of child results it summarizes.
 */
package com.ef.efekta.model.scoring;

public class BasicResult implements Result {
    private final boolean passed;
    private final float scoreValue;
    /**
     * PassOnPercentageSumScoresResultStrategy multiplies each child's value by this count when it
     * averages.
     */
    private final int nrSubresults;

    public BasicResult(boolean passed, float scoreValue, int nrSubresults) {
        this.passed = passed;
        this.scoreValue = scoreValue;
        this.nrSubresults = nrSubresults;
    }

    @Override
    public float getValue() {
        return scoreValue;
    }

    @Override
    public boolean isPassed() {
        return passed;
    }

    @Override
    public int getNrSubResults() {
        return nrSubresults;
    }
}
