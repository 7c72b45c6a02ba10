package com.ef.efekta.uiadapter;

import java.util.List;

/**
 * Describes a Unit.
 * <p/>
 * Each unit contains a few lessons. They are presented together in the UI.
 * <p/>
 * The unit has its status/state updated after a UnitScoreUpdateEvent event.
 */
public class UnitItem extends Item {

    private boolean passed;

    private boolean locked;

    private float percentagePassed;

    private final List<LessonItem> lessons;

    public UnitItem(String id, String title, String subtitle, boolean passed, boolean locked, float percentagePassed, List<LessonItem> lessons) {
        super(id, title, subtitle);
        this.passed = passed;
        this.locked = locked;
        this.percentagePassed = percentagePassed;
        this.lessons = lessons;
    }

    public boolean isPassed() {
        return passed;
    }

    public float getPercentagePassed() {
        return percentagePassed;
    }

    final void setPassed(boolean passed) {
        this.passed = passed;
    }

    final void setPercentagePassed(float percentagePassed) {
        this.percentagePassed = percentagePassed;
    }

    public boolean isLocked() {
        return locked;
    }

    final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public List<LessonItem> getLessons() {
        return lessons;
    }


}
