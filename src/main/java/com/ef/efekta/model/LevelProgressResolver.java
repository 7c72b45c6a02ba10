/*
 * Links a level's progress tree by filling each progress ref from maps keyed by id.
 * resolveReferences stores the given level progress, then fills level to units, units to lessons,
 * lessons to steps and steps to activities. The unit, lesson and step passes loop over every value
 * in their map, not only the entries reached from this level. Ref.set rejects a second non-null
 * target, so the refs must still be unfilled when this runs.
 */
package com.ef.efekta.model;

import com.ef.efekta.model.scoring.ActivityProgress;
import com.ef.efekta.model.scoring.LessonProgress;
import com.ef.efekta.model.scoring.LevelProgress;
import com.ef.efekta.model.scoring.StepProgress;
import com.ef.efekta.model.scoring.UnitProgress;

import java.util.Map;

public class LevelProgressResolver {
	private final Map<String, UnitProgress> unitPs;
	private final Map<String, LessonProgress> lessonPs;
	private final Map<String, StepProgress> stepPs;
	private Map<String, ActivityProgress> activityPs;
	
	private LevelProgress levelP;
	
	public LevelProgressResolver(
			Map<String, UnitProgress> unitPs, 
			Map<String, LessonProgress> lessonPs,
			Map<String, StepProgress> stepPs,
			Map<String, ActivityProgress> activityPs) {
		this.unitPs = unitPs;
		this.lessonPs = lessonPs;
		this.stepPs = stepPs;
		this.activityPs = activityPs;
	}

	/**
	 * Each pass reads only the maps, so no pass needs results from the one before; it returns the
	 * same object it was given.
	 */
	public LevelProgress resolveReferences(LevelProgress levelP) {
		this.levelP = levelP;
		resolveLevelReferences();
		resolveUnitsReferences();
		resolveLessonsReferences();
		resolveStepsReferences();
		return this.levelP;
		
	}
	
	private void resolveLevelReferences() {
		for (UnitProgressRef unitP : levelP.getChildren()) {
			// An id missing from the map stores null, which leaves the ref empty and still
			// settable.
			unitP.set(unitPs.get(unitP.getId()));
		}
	}

	private void resolveStepsReferences() {
		for (StepProgress stepP : stepPs.values()) {
			for (ActivityProgressRef activityP : stepP.getChildren()) {
				activityP.set(activityPs.get(activityP.getId()));
			}
		}		
	}

	private void resolveLessonsReferences() {
		for (LessonProgress lessonP : lessonPs.values()) {
			for (StepProgressRef stepP : lessonP.getChildren()) {
				stepP.set(stepPs.get(stepP.getId()));
			}
		}		
	}

	private void resolveUnitsReferences() {
		for (UnitProgress unitP : unitPs.values()) {
			for (LessonProgressRef lessonP : unitP.getChildren()) {
				lessonP.set(lessonPs.get(lessonP.getId()));
			}
		}
	}

}
