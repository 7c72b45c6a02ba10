/*
 * Decides whether the user's course structure must be replaced, by asking the web service for the
 * course structure in the selected language. Both checks return the server's Course and clear the
 * remote file cache when an update is needed. Otherwise they return the very Course object they
 * were given, which callers compare by reference. A failed request never leads to an update, and a
 * parse failure is only logged.
 */
package com.ef.efekta.services;

import com.ef.efekta.model.Course;
import com.ef.efekta.model.SchoolContext;
import com.ef.efekta.services.HttpRequest.Response;
import com.ef.efekta.services.HttpRequest.ResultCode;
import com.ef.efekta.util.EFLogger;
import com.google.common.base.Preconditions;

public class UpdateService {

    private static final String logTag = UpdateService.class.getName();

    private final EfWebService efWebService;
    private final RemoteFileCache remoteFileCache;

    public UpdateService(final EfWebService efWebService, final RemoteFileCache remoteFileCache) {
        Preconditions.checkNotNull(efWebService);
        Preconditions.checkNotNull(remoteFileCache);
        this.efWebService = efWebService;
        this.remoteFileCache = remoteFileCache;
    }

    @SuppressWarnings("ConstantConditions")
    public Course checkUserCourseUpdate(SchoolContext schoolContext, Course currentCourse, String selectedLanguageCultureCode, String defaultContentVersion) {
        Preconditions.checkNotNull(schoolContext);
        Preconditions.checkNotNull(defaultContentVersion);
        Preconditions.checkArgument(!defaultContentVersion.isEmpty());
        Preconditions.checkNotNull(selectedLanguageCultureCode);
        Preconditions.checkArgument(!selectedLanguageCultureCode.isEmpty());

        boolean shouldUpdate = false;

        String currentCourseVersion = currentCourse.getVersion();
        String currentContentVersion = currentCourse.getCurrentLevel().getContentVersion();
        if (!currentContentVersion.equals(defaultContentVersion)) {
            // the content version differs from the given one: request the full course structure
            EFLogger.d(logTag, "Content version changed from " + currentContentVersion + " to " + defaultContentVersion +
                    ", course will be updated");
            shouldUpdate = true;
            // Sending an empty version requests the full structure; for example, local content
            // version "A" with default "B" sends "" and the returned course is used whatever its
            // version.
            currentCourseVersion = "";
        }

        // Get Course from the server:
        final Response<Course> updatedCourseResponse = efWebService.getCourseStructureForCourseId(schoolContext,
                currentCourseVersion,
                selectedLanguageCultureCode);

        if (updatedCourseResponse.isOK()) {
            // Compared against the possibly emptied version, so after a content change this is
            // also true unless the server returns an empty version.
            final boolean versionChanged = !updatedCourseResponse.getData().getVersion().equals(currentCourseVersion);
            if (versionChanged)
                EFLogger.d(logTag, "Course version (hash) has changed, course will be updated");
            if (shouldUpdate || versionChanged) {
                // Cached remote files are cleared whenever a new course is returned, in both
                // checks.
                remoteFileCache.flushCash();
                return updatedCourseResponse.getData();
            }
        }
        else if (updatedCourseResponse.getResultCode() == ResultCode.PARSE_FAILED) {
            EFLogger.e(logTag, "Get empty course structure during check new content");
        }
        // Reached when nothing changed, when the response failed and when parsing failed, always
        // returning the caller's own instance.
        return currentCourse;
    }

    /**
     * Checks whether the server has a different version of the given course's structure.
     */
    @SuppressWarnings("ConstantConditions")
    public Course checkUserEnrolledToNewContent(final SchoolContext schoolContext, final Course enrolledCourse, final String selectedLanguageCultureCode,
                                                final String defaultContentVersion) {
        Preconditions.checkNotNull(schoolContext);
        Preconditions.checkNotNull(defaultContentVersion);
        Preconditions.checkArgument(!defaultContentVersion.isEmpty());
        Preconditions.checkNotNull(selectedLanguageCultureCode);
        Preconditions.checkArgument(!selectedLanguageCultureCode.isEmpty());

        // Only the course version is compared here; the levels' content versions are not
        // consulted.
        final String currentCourseVersion = enrolledCourse.getVersion();

        // Get Course from the server:
        final Response<Course> updatedCourseResponse = efWebService.getCourseStructureForCourseId(schoolContext,
                currentCourseVersion,
                selectedLanguageCultureCode);

        if (updatedCourseResponse.isOK()) {
            if (!updatedCourseResponse.getData().getVersion().equals(currentCourseVersion)) {
                EFLogger.d(logTag, "Course version (hash) has changed, course will be updated");
                remoteFileCache.flushCash();
                return updatedCourseResponse.getData();
            }
        }
        else if (updatedCourseResponse.getResultCode() == ResultCode.PARSE_FAILED) {
            EFLogger.e(logTag, "Get empty course structure during check new content");
        }
        return enrolledCourse;
    }
}
