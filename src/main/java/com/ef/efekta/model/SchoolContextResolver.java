/*
 * Links a SchoolContext to its User and its Enrollments. For the current enrollment and for each
 * listed one, it looks the Enrollment up by id and copies the course type code, navigation code
 * and level number from the entity maps into that enrollment's own entity ids. It then stores the
 * Enrollment in the ref. The given context is changed in place, and since Ref.set rejects a second
 * non-null target, it can be resolved only once.
 */
package com.ef.efekta.model;

import java.util.Map;

public class SchoolContextResolver {
	private final Map<String, Enrollment> enrollment;
	private final Map<String, Enrollment.CourseEntityId> courseEntityId;
	private final Map<String, Enrollment.LevelEntityId> levelEntityId;
	private final Map<String, Enrollment.UnitEntityId> unitEntityId;

	public SchoolContextResolver(Map<String, Enrollment> enrollment,
								 Map<String, Enrollment.CourseEntityId> courseEntityId,
								 Map<String, Enrollment.LevelEntityId> levelEntityId,
								 Map<String, Enrollment.UnitEntityId> unitEntityId) {

		this.enrollment = enrollment;
		this.courseEntityId = courseEntityId;
		this.levelEntityId = levelEntityId;
		this.unitEntityId = unitEntityId;
	}

	/**
	 * Returns the same SchoolContext it was given, now resolved.
	 */
	public SchoolContext resolveReferences(SchoolContext schoolContext, User user) {
		resolveSchoolContextReferences(schoolContext, user);
		return schoolContext;
	}

	private void resolveSchoolContextReferences(SchoolContext schoolContext, User user) {
		// The user ref is filled first; stringForQuery reads partner and country codes through it.
		schoolContext.getUser().set(user);

		EnrollmentRef currentEnrollment = schoolContext.getCurrentEnrollment();
		// Throws NullPointerException if the current enrollment id, or its course, level or unit
		// entity, is missing from the maps.
		Enrollment resolvedCurrentEnrollment = enrollment.get(schoolContext.getCurrentEnrollment().getId());
		// The entity id objects on an Enrollment carry ids; the matching map entries supply the
		// value that is copied in.
		resolvedCurrentEnrollment.getCourseEntityId().setCourseTypeCode(courseEntityId.get(resolvedCurrentEnrollment.getCourseEntityId().getId()).getCourseTypeCode());
        resolvedCurrentEnrollment.getUnitEntityId().setNavigationCode(unitEntityId.get(resolvedCurrentEnrollment.getUnitEntityId().getId()).getNavigationCode());
		resolvedCurrentEnrollment.getLevelEntityId().setLevelNo(levelEntityId.get(resolvedCurrentEnrollment.getLevelEntityId().getId()).getLevelNo());
		// The ref is filled only after all three copies succeed, so a failed lookup leaves it
		// empty.
		currentEnrollment.set(resolvedCurrentEnrollment);

		// If the current enrollment is listed here too, the same Enrollment is updated again.
		for (EnrollmentRef enrollmentRef : schoolContext.getEnrollments()) {
			// An enrollment id missing from the map gives null and a NullPointerException on the
			// next line.
			Enrollment e = enrollment.get(enrollmentRef.getId());
			e.getCourseEntityId().setCourseTypeCode(courseEntityId.get(e.getCourseEntityId().getId()).getCourseTypeCode());
            e.getUnitEntityId().setNavigationCode(unitEntityId.get(e.getUnitEntityId().getId()).getNavigationCode());
			e.getLevelEntityId().setLevelNo(levelEntityId.get(e.getLevelEntityId().getId()).getLevelNo());
			enrollmentRef.set(e);
		}
	}
}
