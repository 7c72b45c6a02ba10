package com.ef.efekta.model;

import com.google.gson.annotations.SerializedName;

/**
 * Enrollment record read by Gson from an "enrollment!" element of the school context response. The
 * course, level and unit ids are filled in with their codes by SchoolContextResolver.
 */
public class Enrollment {
	private String id;
	private int state;
	private String lessonId;
	/**
	 * Gson maps the JSON key "course" onto this field.
	 */
	@SerializedName("course")
	private CourseEntityId courseEntityId;
	@SerializedName("level")
	private LevelEntityId levelEntityId;
	@SerializedName("unit")
	private UnitEntityId unitEntityId;

	public String getUnitId() {
		// Requires a unit in the response. Without one, this throws a NullPointerException.
		return unitEntityId.getId();
	}

	public String getLessonId() {
		return lessonId;
	}

	/** EnrollmentState bits. */
	public int getState() {
		return state;
	}

	public CourseEntityId getCourseEntityId() {
		return courseEntityId;
	}

	public LevelEntityId getLevelEntityId() {
		return levelEntityId;
	}

	public UnitEntityId getUnitEntityId() {
		return unitEntityId;
	}

	public static class CourseEntityId extends EntityId {
		private String courseTypeCode;

		public String getCourseTypeCode() {
			return courseTypeCode;
		}

		public void setCourseTypeCode(String courseTypeCode) {
			this.courseTypeCode = courseTypeCode;
		}
	}

	public static class LevelEntityId extends EntityId {
		private int levelNo;

		public int getLevelNo() {
			return levelNo;
		}

		public void setLevelNo(int levelNo) {
			this.levelNo = levelNo;
		}
	}

	public static class UnitEntityId extends EntityId {
		private String navigationCode;

		public String getNavigationCode() {
			return navigationCode;
		}

		public void setNavigationCode(String navigationCode) {
			this.navigationCode = navigationCode;
		}

		/** The part of the id after "!". */
		public String getRawId() {
			String id = getId();
			// For example, "unit!123" gives "123". An id without "!" is returned whole, because
			// indexOf gives -1.
			return id == null ? null : id.substring(id.indexOf('!') + 1);
		}
	}
}
