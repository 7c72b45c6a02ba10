/*
 * Links a Level's content tree by filling refs from maps keyed by id. resolveReferences fills the
 * level's unit refs and name ref, then each unit's lessons and image, then each lesson's steps and
 * image. The unit and lesson passes cover every value in their maps. Since Ref.set rejects a
 * second non-null target, running it again on the same objects throws.
 */
package com.ef.efekta.model;

import java.util.Map;

public class LevelResolver {

	private final Map<String, Unit> units;
	private final Map<String, Lesson> lessons;
	private final Map<String, Step> steps;
	private final Map<String, Media> media;

	private Level level;
	private LevelName levelName;
	
	public LevelResolver(
			Map<String, Unit> units,
			Map<String, Lesson> lessons, 
			Map<String, Step> steps,
			Map<String, Media> media) {
		this.units = units;
		this.lessons = lessons;
		this.steps = steps;
		this.media = media;
    }

	public Level resolveReferences(Level level, LevelName levelName) {
		this.levelName = levelName;
		this.level = level;
		resolveLevelReferences();
		resolveUnitsReferences();
		resolveLessonsReferences();
		resolveStepsReferences();
		return level;
	}

	private void resolveLevelReferences() {
		for (UnitRef unit : level.getUnits()) {
	        unit.set(units.get(unit.getId()));
	    }
		// The level's name ref must be present in the data, or this throws NullPointerException.
		level.getLevelName().set(levelName);
	}

	private void resolveStepsReferences() {
	}

	private void resolveLessonsReferences() {
		for (Lesson lesson : lessons.values()) {
	        for(StepRef step : lesson.getSteps()) {
	        	step.set(steps.get(step.getId()));
	        }
	        MediaRef lessonImg = lesson.getLessonImage();
	        // Lesson images are read without a null check, so a lesson with no image ref throws
	        // here.
	        lessonImg.set(media.get(lessonImg.getId()));
		}
	}

	private void resolveUnitsReferences() {
		for (Unit unit : units.values()) {
			unit.getPretestLesson();
	        for(LessonRef lesson : unit.getLessons()) {
	        	lesson.set(lessons.get(lesson.getId()));
	        }
	        MediaRef unitImage = unit.getUnitImage();
	        // Unit images are optional, so a unit without one is skipped.
	        if (unitImage != null) {
	        	unitImage.set(media.get(unit.getUnitImage().getId()));
	        }
		}
	}
	
}
