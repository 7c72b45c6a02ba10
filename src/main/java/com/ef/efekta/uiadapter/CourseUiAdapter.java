/*
 * Declares what course screens need from a course adapter: course and level info, the active
 * level, unit, lesson and step, level changes, media and content availability, display strings and
 * unit listener registration. Actions that can fail report through ActionResponse, and unit
 * changes reach screens through UnitUpdateListener callbacks.
 */
package com.ef.efekta.uiadapter;

import java.util.List;

public interface CourseUiAdapter {
	enum CourseType {GE, SPIN}
	
	CourseItem getCourseInfo();
	CourseType getCourseType();
	String getChangeLevelLabelText();
	String getHideLevelLabelText();
	String getRecommendFinishInOrderString();
	String getSureChangeLevelString();
	void stop();
	
    void addUnitUpdateListener(UnitUpdateListener unitUpdateListener);
    void removeUnitUpdateListener(UnitUpdateListener unitUpdateListener);

	List<LevelItemIdentifier> getLevelList();
	LevelItem getActiveLevel();
	ActionResponse activateLevelByIndex(int index);
	void activeUserCourseUpdate();
	
	int getActiveLevelIndex();
	int getActiveUnitIndex();
	UnitItem getActiveUnit();
	LessonItem getActiveLesson();
	StepItem getActiveStep();

    public String getExtraLogo();
	void activate(UnitItem unitItem, LessonItem lessonItem, StepItem stepItem);
	void syncMediaForUnitAndNextNow();
	
	boolean isLessonMediaAvailable(LessonItem lessonItem);
	boolean isLevelContentAvailable(LevelItem levelItem);
	boolean isLevelPassNotificationEnabled();

	enum ActionResponse {
		OK, FAILED_NOT_ONLINE, FAILED_SEVERE, ACCESS_DENIED;
		/**
		 * Only OK counts as success; the three failure values all return false.
		 */
		public final boolean isOk() {
			return this == OK;
		}
	}
	
    /**
     * onUnitUpdate fires for refreshed unit items, and onUnitPass fires when an implementation
     * detects that a unit has become passed.
     */
    public static interface UnitUpdateListener {
		void onUnitUpdate(UnitItem unitItem);
		void onUnitPass(UnitItem unitItem);
	}
}
