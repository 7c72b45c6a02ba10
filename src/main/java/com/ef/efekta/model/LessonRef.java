/*
 * Typed reference that LevelResolver fills with a Lesson.
 */
package com.ef.efekta.model;

public class LessonRef extends Ref<Lesson> {
	private static final long serialVersionUID = -6080120374094302481L;
}
