/*
 * A rule that folds a list of child results into one parent Result. The implementations differ in
 * how they derive the value and the pass flag.
 */
package com.ef.efekta.model.scoring;

import java.util.List;

public interface ResultStrategy {
    Result calculateScore(List<? extends Result> results);
}
