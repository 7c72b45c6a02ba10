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

/**
 * Every call returns a Response wrapper, so success and failure are reported through it rather
 * than by a bare value.
 */
public interface EfWebService {

    Response<Void> login (String email, String password, String ip);

    Response<String> sendForgotPassword(String email);

    Response<Bootstrap> getBootstrap (String courseId, String locale, String platform);

    Response<LookupDomain> lookupDomain ();

    Response<Void> pushTrackingData (SchoolContext context, TrackingClient tracking);

    /**
     * The version number goes with the path, so callers can ask for a given version of the file.
     */
    Response<String> loadJsonFileFromServerAbsolutePath (String absolutePath, String versionNumber);

    Response<SchoolContext> fetchContext (int CordSessionId);

    Response<Course> getCourseStructureForCourseId (SchoolContext context, String locale, String courseId);

    Response<List<EnrollableCourse>> getEnrollableCourseList (SchoolContext context, String locale);

    Response<Void> pushProgress (SchoolContext context, ActivityProgress... progresses);

    Response<CreditInfo> loadCreditInfo ();

    Response<LevelProgress> pullLevelProgress (String courseId, String levelId, SchoolContext context, int studentId);

    Response<Void> pushCurrentEnrollment (int schoolId, String locale, SchoolContext context);

    /**
     * A separate reachability check that does not go through the Response wrapper.
     */
    boolean isServerReachable();
}
