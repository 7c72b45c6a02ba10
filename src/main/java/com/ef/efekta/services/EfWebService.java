/*
 * Declares the server operations the app relies on: login, password reset, bootstrap and domain
 * lookup, school context, course structure, enrollable courses, progress push and pull, tracking
 * and credit info. Each call returns a Response typed by its payload, with Void where only success
 * matters, except the reachability check.
 */
package com.ef.efekta.services;

import com.ef.efekta.model.Bootstrap;
import com.ef.efekta.model.Course;
import com.ef.efekta.model.CreditInfo;
import com.ef.efekta.model.EnrollableCourse;
import com.ef.efekta.model.LookupDomain;
import com.ef.efekta.model.SchoolContext;
import com.ef.efekta.model.scoring.ActivityProgress;
import com.ef.efekta.model.scoring.LevelProgress;
import com.ef.efekta.model.tracking.TrackingClient;
import com.ef.efekta.services.HttpRequest.Response;

import java.util.List;

public interface EfWebService {

    Response<Void> login (String username, String password, String lng);

    Response<String> sendForgotPassword(String email);

    Response<Bootstrap> getBootstrap (String cultureCode, String version, String product);

    Response<LookupDomain> lookupDomain ();

    Response<Void> pushTrackingData (SchoolContext context, TrackingClient tracking);

    Response<String> loadJsonFileFromServerAbsolutePath (String absolutePath, String versionNumber);

    Response<SchoolContext> fetchContext (int existingHash);

    Response<Course> getCourseStructureForCourseId (SchoolContext context, String courseVersion, String activeCultureCode);

    Response<List<EnrollableCourse>> getEnrollableCourseList (SchoolContext context, String locale);

    /**
     * Varargs lets one call push any number of activity progress entries together.
     */
    Response<Void> pushProgress (SchoolContext context, ActivityProgress... progresses);

    Response<CreditInfo> loadCreditInfo ();

    Response<LevelProgress> pullLevelProgress (String courseId, String levelId, SchoolContext context, int previousHash);

    Response<Void> pushCurrentEnrollment (int nodeType, String nodeID, SchoolContext context);

    /**
     * This is the only member that answers with a plain boolean rather than a Response wrapper.
     */
    boolean isServerReachable();
}
