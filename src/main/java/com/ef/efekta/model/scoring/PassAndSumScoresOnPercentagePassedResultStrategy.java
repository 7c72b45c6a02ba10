/*
 * Combines child results into one whose value is the percentage of children passed, not an average
 * of their values.
 */
package com.ef.efekta.model.scoring;

import java.util.List;

public class PassAndSumScoresOnPercentagePassedResultStrategy implements ResultStrategy {
    private final float passStepPercentage;

    public PassAndSumScoresOnPercentagePassedResultStrategy(float passStepPercentage) {
        this.passStepPercentage = passStepPercentage;
    }

    @Override
    public Result calculateScore(List<? extends Result> results) {
        int nrPassedResults = 0;
        for (Result result : results) {
            // A null entry counts as not passed but still adds to results.size().
            if(result != null && result.isPassed()){
                nrPassedResults++;
            }
        }
        // For example, 3 of 4 passed gives 75.0. An empty list gives 0/0 in float, which is NaN,
        // and NaN fails the >= test, so passed is false.
        float percentage = (((float) 100) * nrPassedResults) / results.size();

        boolean passed = percentage >= passStepPercentage;

        return new BasicResult(passed, percentage, results.size());
    }
}
