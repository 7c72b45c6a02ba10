/*
 * Summary of one level within a course, whose locked state is derived from its beginning unit id.
 */
package com.ef.efekta.model;

public class LevelDescription {
	/**
	 * Beginning unit id that marks a level as locked.
	 */
	private static final String LOCKED_LEVEL_UNIT_ID = "unit!0";

	private String levelId;
	private String courseId;
	private String beginningUnitId;
	private String levelCode;
	private String levelDisplayName;

	public String getLevelId() {
		return levelId;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getBeginningUnitId() {
		return beginningUnitId;
	}

	public String getLevelCode() {
		return levelCode;
	}

	public String getLevelDisplayName() {
		return levelDisplayName;
	}

	/**
	 * Calls equals on the constant first, so a null beginningUnitId reads as unlocked and does not
	 * throw.
	 */
	public boolean isLocked() {
		return LOCKED_LEVEL_UNIT_ID.equals(beginningUnitId);
	}
}
