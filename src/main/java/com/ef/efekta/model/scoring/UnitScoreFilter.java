/*
 * Decides whether a score update event concerns the wrapped unit by comparing raw unit ids.
 */
package com.ef.efekta.model.scoring;

import com.ef.efekta.model.Unit;

public class UnitScoreFilter {
    private final Unit unit;

    public UnitScoreFilter(Unit unit) {
        this.unit = unit;
    }

    public boolean scoreBelongsToUnit(UnitScoreUpdateEvent event) {
        // A null unit, a null event or a null id in the event gives false rather than throwing.
        // Otherwise the ids must match exactly.
        return unit != null && event != null && event.getRawUnitId() != null && event.getRawUnitId().equals(unit.getRawId());
    }
}
