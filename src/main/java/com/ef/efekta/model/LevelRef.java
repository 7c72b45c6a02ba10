/*
 * Level reference that may arrive with levelId instead of id; id falls back to levelId the first
 * time it is read.
 */
package com.ef.efekta.model;

public class LevelRef extends Ref<Level> {
    private static final long serialVersionUID = 6024235820686879388L;
    String levelId;
    String courseId;
    String beginningUnitId;

    @Override
    public String getId() {
        if (id == null) {
            id = levelId;
        }
        return id;
    }

    /**
     * Copies levelId into id first, so the base raw id logic sees it, e.g. level!5 gives 5.
     */
    @Override
    public String getRawId() {
        if (id == null) {
           id = levelId;
        }
        return super.getRawId();
    }

    public String getCourseId() {
        return courseId;
    }

    public String getBeginningUnitId() {
        return beginningUnitId;
    }

    /**
     * True only once set has stored a non-null Level.
     */
    public boolean isLevelAvailable() {
        return ref != null;
    }
}
