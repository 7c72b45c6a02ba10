/*
 * Course data holding its level summaries and the Level chosen as current, which is set after
 * loading through setCurrentLevel.
 */
package com.ef.efekta.model;

public class Course {
	private String id;
	private Level currentLevel;
	private String courseName;
	private String courseTypeCode;
	private LevelDescription[] levels;
	private String version;

	public String getId() {
		return id;
	}

	public Level getCurrentLevel() {
		return currentLevel;
	}

	public void setCurrentLevel(Level currentLevel) {
		this.currentLevel = currentLevel;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getCourseTypeCode() {
		return courseTypeCode;
	}

	public LevelDescription[] getLevels() {
		return levels;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Scans levels in order by id and returns the zero-based position of the first match, e.g. a
	 * match on the second entry gives 1; with no match it returns defaultIndex, and a null levels
	 * array throws.
	 */
	public int getLevelIndex(String levelId, int defaultIndex) {
		int i = 0;
		for (LevelDescription l : getLevels()) {
			if(l.getLevelId().equals(levelId)) {
				return i;
			}
			i++;
		}
		return defaultIndex;
	}
}
