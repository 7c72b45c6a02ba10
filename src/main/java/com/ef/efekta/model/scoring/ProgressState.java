/*
 * Integer codes for Progress.state, where isPassed masks the PASSED bit.
 */
package com.ef.efekta.model.scoring;

public class ProgressState {
    public final static int NOT_STARTED = 0;
    public final static int ONGOING = 1;
    public final static int PASSED = 4;
}
