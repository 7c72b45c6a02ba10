/*
 * Gson TypeToken subclass that keeps the generic type List<EnrollableCourse> available at runtime.
 */
package com.ef.efekta.services;

import com.ef.efekta.model.EnrollableCourse;
import com.google.gson.reflect.TypeToken;

import java.util.List;

final class EnrollableCourseListType extends TypeToken<List<EnrollableCourse>> {

    EnrollableCourseListType(AppPreferencesStorage appPreferencesStorage) {

    }
}
