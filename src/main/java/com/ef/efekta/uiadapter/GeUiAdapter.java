/*
 * Supplies the general-course wording on top of DefaultUiAdapter, taking every label from the
 * inherited string table under level-based keys and turning level pass notifications on.
 * CourseUiAdapterHolder.getInstance creates this adapter when the active course's type code is
 * "GE".
 */
package com.ef.efekta.uiadapter;

import com.ef.efekta.model.LevelDescription;
import com.ef.efekta.model.Unit;
import com.ef.efekta.services.Str;

/**
 * Used for GE courses.
 */
public class GeUiAdapter extends DefaultUiAdapter {

    @Override
    public CourseUiAdapter.CourseType getCourseType() {
        return CourseUiAdapter.CourseType.GE;
    }

    @Override
    public boolean isLevelPassNotificationEnabled() {
        return true;
    }

    @Override
    public String getChangeLevelLabelText() {
        return strings.get(Str.LAN_CHANGELEVEL);
    }

    @Override
    public String getHideLevelLabelText() {
        return strings.get(Str.LAN_HIDELEVEL);
    }

    @Override
    public String getRecommendFinishInOrderString() {
        return strings.get(Str.LAN_RECOMMENDFINISHEDINORDER);
    }

    @Override
    public String getSureChangeLevelString() {
        return strings.get(Str.LAN_SURECHANGELEVEL);
    }

    @Override
    protected String getLevelName(LevelDescription levelDescription) {
        // Puts the localized word for level and a space in front of the level's display name.
        return strings.get(Str.LAN_LEVEL) + " " + levelDescription.getLevelDisplayName();
    }

    @Override
    protected String getUnitTitle(Unit unit) {
        // Likewise puts the unit number after the localized word for unit.
        return strings.get(Str.LAN_UNIT) + " " + unit.getUnitNo();
    }
}
