/*
 * Level progress whose children reference unit progress. No code here assigns children, so it
 * stays null unless it is filled reflectively.
 */
package com.ef.efekta.model.scoring;

import com.ef.efekta.model.UnitProgressRef;

public class LevelProgress extends Progress {
    private UnitProgressRef[] children;

    public LevelProgress() {
    }

    public UnitProgressRef[] getChildren() {
        return children;
    }
}
