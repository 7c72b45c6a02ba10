/*
 * Common shape of scored results at each level, which ResultStrategy implementations read to
 * combine children.
 */
package com.ef.efekta.model.scoring;

public interface Result {
    float getValue();

    boolean isPassed();

    int getNrSubResults();
}
