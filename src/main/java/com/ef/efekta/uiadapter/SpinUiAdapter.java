/*
 * Supplies the topic-based wording for every course whose type code is not "GE", since
 * CourseUiAdapterHolder.getInstance falls back to this adapter. It looks up topic keys instead of
 * level keys and turns level pass notifications off.
 */
package com.ef.efekta.uiadapter;

import com.ef.efekta.model.LevelDescription;
import com.ef.efekta.model.Unit;
import com.ef.efekta.services.Str;

/**
 * Used for SPIN courses.
 */
public class SpinUiAdapter extends DefaultUiAdapter {


    @Override
    public CourseUiAdapter.CourseType getCourseType() {
        return CourseUiAdapter.CourseType.SPIN;
    }

    @Override
    public boolean isLevelPassNotificationEnabled() {
        return false;
    }

    @Override
    public String getChangeLevelLabelText() {
        return strings.get(Str.LAN_CHANGETOPIC);
    }

    @Override
    public String getHideLevelLabelText() {
        return strings.get(Str.LAN_HIDETOPIC);
    }

    @Override
    public String getRecommendFinishInOrderString() {
        return strings.get(Str.LAN_RECOMMENDFINISHEDINORDER_TOPIC);
    }

    @Override
    public String getSureChangeLevelString() {
        return strings.get(Str.LAN_SURECHANGETOPIC);
    }

    @Override
    protected String getLevelName(LevelDescription levelDescription) {
        // The display name is shown as is, without the localized prefix that GeUiAdapter adds.
        return levelDescription.getLevelDisplayName();
    }

    @Override
    protected String getUnitTitle(Unit unit) {
        // Units get an empty title rather than a numbered one.
        return "";
    }
}
