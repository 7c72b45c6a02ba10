/*
 * Read-only view of stored user data: the school context and its hash, the active course, the
 * login state and the enrollable courses.
 */
package com.ef.efekta.services.storage;

import com.ef.efekta.model.Course;
import com.ef.efekta.model.EnrollableCourse;
import com.ef.efekta.model.SchoolContext;

import java.util.List;

public interface UserStorageReader {
    SchoolContext getSchoolContext();
    Course getActiveCourse();
    boolean isLoggedIn();
    List<EnrollableCourse> getSupportedEnrollableCourseList();
    int getSchoolContextHash();
}
