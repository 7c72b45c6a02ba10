/*
 * Combines child results: the pass flag depends on the share of children that passed, while the
 * value is the mean of child values weighted by each child's sub-result count.
 */
package com.ef.efekta.model.scoring;

import java.util.List;

public class PassOnPercentageSumScoresResultStrategy implements ResultStrategy {
    private final float passStepPercentage;

    public PassOnPercentageSumScoresResultStrategy(float passStepPercentage) {
        this.passStepPercentage = passStepPercentage;
    }

    @Override
    public Result calculateScore(List<? extends Result> results) {
        float totalScore = 0;
        int nrTotalSubresults = 0;
        int nrPassedResults = 0;
        for (Result result : results) {
            if(result != null && result.isPassed()){
                nrPassedResults++;
            }
            totalScore += result.getValue() * result.getNrSubResults();
            nrTotalSubresults += result.getNrSubResults();
        }
        // Children with value 80 over 2 sub-results and value 50 over 1 give (160 + 50) / 3 = 70.
        // An empty list gives 0/0 in float, which is NaN.
        float score = totalScore / nrTotalSubresults;

        float percentage = (((float) 100) * nrPassedResults) / results.size();

        // The pass rule matches PassAndSumScoresOnPercentagePassedResultStrategy: 2 of 3 children
        // passed gives 66.67, which fails a threshold of 70.
        boolean passed = percentage >= passStepPercentage;

        // The reported count is the number of direct children, not nrTotalSubresults.
        return new BasicResult(passed, score, results.size());
    }
}
