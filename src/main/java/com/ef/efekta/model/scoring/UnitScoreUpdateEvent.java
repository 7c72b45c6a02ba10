/*
 * Immutable notice that a unit's scores changed. It names the unit by its raw id and records
 * whether the user is committing, which UnitScoreFilter compares against a unit.
 */
package com.ef.efekta.model.scoring;

public class UnitScoreUpdateEvent {
    private final String rawUnitId;
    private final boolean userCommitting;

    public UnitScoreUpdateEvent(String rawUnitId, boolean userCommitting) {
        this.rawUnitId = rawUnitId;
        this.userCommitting = userCommitting;
    }

    public String getRawUnitId() {
        return rawUnitId;
    }

    public boolean isUserCommitting() {
        return userCommitting;
    }
}
