/*
 * Unit model filled by Gson from its field names as they stand; lessons are references, looked up
 * by id for either the target lesson or its position.
 */
package com.ef.efekta.model;

public class Unit {

	private String id;
	private int unitNo;
	private String unitName;
	private String unitDescr;
	private int maxAge;
	private boolean collapsed;
	private MediaRef unitImage;
	private LessonRef[] lessons;
	private LessonRef pretestLesson;

	public String getId() {
		return id;
	}

	public int getUnitNo() {
		return unitNo;
	}

	public String getUnitName() {
		return unitName;
	}

	public String getUnitDescr() {
		return unitDescr;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public MediaRef getUnitImage() {
		return unitImage;
	}

	public LessonRef[] getLessons() {
		return lessons;
	}

	public LessonRef getPretestLesson() {
		return pretestLesson;
	}

	/**
	 * Same '!'-prefix stripping as in Step: "unit!7" gives "7".
	 */
	public String getRawId() {
		return id.substring(id.indexOf('!') + 1);
	}

	/**
	 * Linear scan returning the first matching reference's target, or null when no id matches.
	 */
	public Lesson findLessonById(String lessonId) {
		for (LessonRef lessonRef : lessons) {
			if (lessonRef.getId().equals(lessonId)) {
				return lessonRef.get();
			}
		}
		return null;
	}


	/**
	 * Returns the zero-based position of the first matching id, e.g. "c" in [a, b, c] gives 2, or
	 * defValue when absent.
	 */
	public int getLessonIndex(String lessonId, int defValue) {
		int index = 0;
		for (LessonRef lessonRef : lessons) {
			if (lessonRef.getId().equals(lessonId)) {
				return index;
			}
			index++;
		}
		return defValue;
	}
}
