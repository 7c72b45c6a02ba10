package com.ef.efekta.services;

import com.ef.efekta.AppStorage;
import com.ef.efekta.model.Course;
import com.ef.efekta.model.CreditInfo;
import com.ef.efekta.model.EnrollNodeType;
import com.ef.efekta.model.EnrollableCourse;
import com.ef.efekta.model.EnrollableCourse.Item;
import com.ef.efekta.model.Enrollment;
import com.ef.efekta.model.EnrollmentRef;
import com.ef.efekta.model.EnrollmentState;
import com.ef.efekta.model.Lesson;
import com.ef.efekta.model.LessonRef;
import com.ef.efekta.model.Level;
import com.ef.efekta.model.LevelDescription;
import com.ef.efekta.model.SchoolContext;
import com.ef.efekta.model.Unit;
import com.ef.efekta.model.UnitRef;
import com.ef.efekta.model.parsehelpers.EFJsonParser;
import com.ef.efekta.services.HttpRequest.Response;
import com.ef.efekta.services.HttpRequest.ResultCode;
import com.ef.efekta.services.sync.SyncService;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.util.RemotePathResolver;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves, switches and prefetches the user's course, level, unit and lesson, and persists the
 * result in userStorage.
 */
class CourseSessionManager {

    private static final String TAG = CourseSessionManager.class.getName();

    private final AppStorage storage;
    private final AppPreferencesStorage userStorage;
    private final EfWebService webService;
    private final SyncService syncService;
    private final RemoteFileCache fileCache;
    private final LevelCache levelCache;

    public CourseSessionManager(final AppStorage storage,
                                final AppPreferencesStorage userStorage,
                                final EfWebService webService,
                                final SyncService syncService,
                                final RemoteFileCache fileCache,
                                final LevelCache levelCache) {

        Preconditions.checkNotNull(storage);
        Preconditions.checkNotNull(userStorage);
        Preconditions.checkNotNull(webService);
        Preconditions.checkNotNull(syncService);
        Preconditions.checkNotNull(fileCache);
        Preconditions.checkNotNull(levelCache);

        this.storage = storage;
        this.userStorage = userStorage;
        this.syncService = syncService;
        this.levelCache = levelCache;
        this.fileCache = fileCache;
        this.webService = webService;
    }

    /**
     * Navigation codes take the form "courseTypeCode_levelCode", for example "GE_3". A code with
     * no matching level yields FAILED_SEVERE. A level that cannot be loaded yields
     * FAILED_NOT_ONLINE. Storage changes only on SUCCESS.
     */
    public final StudySessionResponse resumeStudySession(String locale,
                                                         String contentVersion,
                                                         SchoolContext schoolContext,
                                                         int contextHash, Course course) {
        Preconditions.checkArgument(schoolContext != null);
        Preconditions.checkArgument(schoolContext.getCurrentEnrollment().get() != null);
        Preconditions.checkArgument(contentVersion != null);

        Enrollment enrollment = schoolContext.getCurrentEnrollment().get();

        String levelId = null;
        String resumeCourseId = null;

        String unitId = enrollment.getUnitId();
        String navCode = enrollment.getUnitEntityId().getNavigationCode();
        for (LevelDescription levelDesc : course.getLevels()) {
            String levelKey = String.format("%s_%s", course.getCourseTypeCode(), levelDesc.getLevelCode());
            if (levelKey.equals(navCode)) {
                resumeCourseId = levelDesc.getCourseId();
                levelId = levelDesc.getLevelId();
                break;
            }
        }

        StudySessionResponse result;

        if (resumeCourseId == null) {
            logUnexpectedError(String.format("Navigation code for currently enrolled level:(%s) is not available in User Course Structure:", navCode));
            for (LevelDescription level : course.getLevels()) {
                String key = String.format("%s_%s", course.getCourseTypeCode(), level.getLevelCode());
                EFLogger.d(TAG, "Level id: " + level.getLevelId() + " Navigation code: " + key);
            }

            result = StudySessionResponse.FAILED_SEVERE;
        } else {
            Level activeLevel = course.getCurrentLevel();
            // The cached level is reused only when its id matches the enrolled level; otherwise
            // the call blocks on levelCache.
            if (activeLevel == null || !activeLevel.getId().equals(levelId)) {
                activeLevel = levelCache.getLevelBlocking(resumeCourseId, levelId, locale, contentVersion);
                if (activeLevel == null) {
                    logUnexpectedError("got null as parse result for current level");
                    return StudySessionResponse.FAILED_NOT_ONLINE;
                }
            }

            Unit unit = activeLevel.findUnitById(unitId);
            if (unit == null) {
                logUnexpectedError("current unit is null");
                result = StudySessionResponse.FAILED_SEVERE;
            } else {
                // The context, its hash and the course are written only after the unit is
                // confirmed, so a failure leaves the stored session unchanged.
                userStorage.setSchoolContext(schoolContext);
                userStorage.setSchoolContextHash(contextHash);
                course.setCurrentLevel(activeLevel);
                userStorage.setActiveCourse(course);
                result = StudySessionResponse.SUCCESS;
            }
        }

        return result;
    }

    /**
     * Start syncing the media belonging to the currently active unit
     */
    public final void syncCurrentUnitContent() {
        Course activeCourse = userStorage.getActiveCourse();
        if (activeCourse != null) {
            Level activeLevel = activeCourse.getCurrentLevel();
            if (activeLevel != null) {
                SchoolContext schoolContext = userStorage.getSchoolContext();
                if (schoolContext != null) {
                    Enrollment enrollment = schoolContext.getCurrentEnrollment().get();
                    Unit activeUnit = activeLevel.findUnitById(enrollment.getUnitId());
                    if (activeUnit != null) {
                        // This stays null when no level matches the navigation code, and that null
                        // is still handed to the sync calls.
                        String currentCourseId = null;

                        String navCode = enrollment.getUnitEntityId().getNavigationCode();
                        for (LevelDescription levelDesc : activeCourse.getLevels()) {
                            String levelKey = String.format("%s_%s", activeCourse.getCourseTypeCode(), levelDesc.getLevelCode());
                            if (levelKey.equals(navCode)) {
                                currentCourseId = levelDesc.getCourseId();
                                break;
                            }
                        }

                        String lessonId = enrollment.getLessonId();
                        // Without a lesson id, the first lesson of the unit is used; an empty unit
                        // would throw here.
                        Lesson lesson = lessonId != null ? activeUnit.findLessonById(lessonId) : activeUnit.getLessons()[0].get();

                        syncService.syncLevelContent(activeLevel, currentCourseId);
                        prefetchLessonContent(activeLevel, activeUnit, lesson, currentCourseId);
                    }
                }
            }
        }
    }

    /**
     * The index must be valid for the active course's level array. If the level cannot be fetched,
     * the stored course is left as it was.
     */
    public final StudySessionResponse changeLevel(String locale, int index) {
        Course activeCourse = userStorage.getActiveCourse();
        LevelDescription desc = activeCourse.getLevels()[index];

        String contentVersion = storage.getSettings().getContentVersion();

        Level level = levelCache.getLevelBlocking(desc.getCourseId(), desc.getLevelId(), locale, contentVersion);

        StudySessionResponse result;
        if (level == null) {
            EFLogger.e(TAG, "Could not get level from level cache. Change level failed");
            result = StudySessionResponse.FAILED_NOT_ONLINE;
        } else {
            // Level content sync begins before the course is stored; prefetchLessonContent below
            // requests it a second time.
            syncService.syncLevelContent(level, desc.getCourseId());

            activeCourse.setCurrentLevel(level);
            userStorage.setActiveCourse(activeCourse);

            Enrollment enrollment = userStorage.getSchoolContext().getCurrentEnrollment().get();
            String currentLevelId = enrollment.getLevelEntityId().getId();
            String currentUnitId = enrollment.getUnitId();

            Unit unit;
            Lesson lesson;

            // Handle the case where the new level is the current level and continue with current enrolled unit
            if (level.getId().equals(currentLevelId)) {
                unit = level.findUnitById(currentUnitId);
                if (unit == null) {
                    logUnexpectedError("current unit is null");
                    return StudySessionResponse.FAILED_SEVERE;
                }

                String lessonId = enrollment.getLessonId();
                lesson = lessonId != null ? unit.findLessonById(lessonId) : unit.getLessons()[0].get();
            } else {
                // Switching to a level other than the enrolled one starts at its first unit and
                // first lesson.
                unit = level.getUnits()[0].get();
                lesson = unit.getLessons()[0].get();
            }

            prefetchLessonContent(level, unit, lesson, desc.getCourseId());
            result = StudySessionResponse.SUCCESS;
        }

        return result;
    }

    /**
     * The order sets priority: level content first, then the chosen lesson, then the rest of the
     * unit, then every lesson of the next unit.
     */
    private void prefetchLessonContent(Level level, Unit unit, Lesson lesson, String courseId) {
        syncService.syncLevelContent(level, courseId);

        syncUnitLessons(unit, lesson, courseId);

        // getUnitIndex receives 0 as its second argument, so for an unmatched unit the next-unit
        // check is made from index 0.
        int activeUnitIndex = level.getUnitIndex(unit.getId(), 0);

        if (activeUnitIndex < level.getUnits().length - 1) {
            UnitRef nextUnitRef = level.getUnits()[activeUnitIndex + 1];
            syncUnitLessons(nextUnitRef.get(), null, courseId);
        }
    }

    /**
     * Reload content by first canceling ongoing sync operations and then requesting content
     * according to the prioritization given by the prefetchLessonContent method
     *
     * @param level    the level that needs to be updated
     * @param unit     the unit that needs to be updated
     * @param lesson   the lesson that needs to be prioritized
     * @param courseId the courseId, used for remote resource resolution
     */
    public final void reloadLessonContent(Level level, Unit unit, Lesson lesson, String courseId) {
        syncService.cancelAllMedia();
        prefetchLessonContent(level, unit, lesson, courseId);
    }

    /**
     * Start downloading media files belonging to the lessons in unit.
     *
     * @param firstLesson lesson to be prioritized, may be null
     */
    private void syncUnitLessons(Unit unit, Lesson firstLesson, String courseId) {
        // The empty id matches no lesson when firstLesson is null, so every lesson in the unit is
        // synced.
        String lessonId = "";
        if (firstLesson != null) {
            syncLessonMedia(firstLesson, courseId);
            lessonId = firstLesson.getId();
        }
        for (LessonRef ref : unit.getLessons()) {
            Lesson lesson = ref.get();
            if (!lesson.getId().equals(lessonId)) {
                syncLessonMedia(lesson, courseId);
            }
        }
    }

    private void syncLessonMedia(Lesson lesson, String courseId) {
        syncService.syncMedia(lesson, courseId);
    }

    private static void logUnexpectedError(String message) {
        EFLogger.e(TAG, message + " - Unexpected error");
    }

    /**
     * An empty string is passed as the course version. On success the enrollable course list is
     * refreshed before the course is modified.
     */
    public final StudySessionResponse loadCourseStructure(String locale) {
        Response<Course> response = webService.getCourseStructureForCourseId(userStorage.getSchoolContext(), "", locale);
        StudySessionResponse result;
        if (response.isOK()) {
            loadEnrollableCourses(locale);
            result = modifyCourse(locale, userStorage.getActiveCourse(), response.getData(), storage.getSettings().getContentVersion());
        } else if (response.getResultCode() == ResultCode.ACCESS_DENIED) {
            result = StudySessionResponse.ACCESS_DENIED;
        } else {
            result = StudySessionResponse.FAILED_NOT_ONLINE;
        }
        return result;
    }

    /**
     * Replace the active course in userStorage with the modified course structure and load its current level
     *
     * @param newLocale          new language
     * @param oldCourse          the current course structure
     * @param modifiedCourse     the new course structure
     * @param contentVersion     the content version used to fetch the level file
     * @return StudySessionResponse.SUCCESS if modifications were successfully persisted to userStorage
     * StudySessionResponse.FAILED_NOT_ONLINE if couldn't get required data from remote
     * StudySessionResponse.FAILED_SEVERE if something unexpected went wrong
     */
    public final StudySessionResponse modifyCourse(String newLocale, Course oldCourse, Course modifiedCourse, String contentVersion) {
        // Throws when oldCourse has no current level. The level file is fetched with the old level
        // id and the new course id, or with the first level's ids when the old level is gone.
        Preconditions.checkArgument(oldCourse.getCurrentLevel() != null);
        String courseIdForCurrentlyActiveLevel = null;
        String levelIdForCurrentlyActiveLevel = oldCourse.getCurrentLevel().getId();

        EFLogger.v(TAG, "modifyCourse");

        //Find course id for current active level
        for (LevelDescription level : modifiedCourse.getLevels()) {
            Preconditions.checkState(level.getLevelId() != null);
            //Check if the level ids are the same
            if (level.getLevelId().equals(oldCourse.getCurrentLevel().getId())) {
                courseIdForCurrentlyActiveLevel = level.getCourseId();
                //Don't need to do any further work
                break;
            }
        }

        StudySessionResponse result;
        //If we didn't find a course id for the level that was active in the previous course structure
        if (courseIdForCurrentlyActiveLevel == null) {
            //No level matches the old active level.
            //Use the course id of the first level of the new course instead.
            if (modifiedCourse.getLevels().length > 0) {
                // Falls back to the first level, its course id and its level id.
                courseIdForCurrentlyActiveLevel = modifiedCourse.getLevels()[0].getCourseId();
                levelIdForCurrentlyActiveLevel = modifiedCourse.getLevels()[0].getLevelId();
            } else {
                logUnexpectedError("Could not find current level in course structure for new language.");
                return StudySessionResponse.FAILED_SEVERE;
            }
        }
        try {
            //After the course structure has been downloaded, download current level file.
            String levelStructurePath = RemotePathResolver.getLevelStructurePath(courseIdForCurrentlyActiveLevel, levelIdForCurrentlyActiveLevel, newLocale);

            Reader reader = fileCache.getFileReaderSynchronously(levelStructurePath, contentVersion);
            Level level;
            try {
                level = EFJsonParser.getInstance().parseLevelFile(reader);
            } finally {
                reader.close();
            }

            if (level == null) {
                logUnexpectedError("got null as parse result for current level");
                result = StudySessionResponse.FAILED_SEVERE;
            } else {
                //Set level on new course structure
                modifiedCourse.setCurrentLevel(level);
                //Update userStorage with new active course
                userStorage.setActiveCourse(modifiedCourse);
                syncService.syncLevelContent(level, courseIdForCurrentlyActiveLevel);
                EFLogger.v(TAG, "modifyCourse SUCCESS");
                result = StudySessionResponse.SUCCESS;
            }

        } catch (RemoteFileCache.FileCacheException e) {
            EFLogger.v(TAG, "modifyCourse FAILED_NOT_ONLINE");
            result = StudySessionResponse.FAILED_NOT_ONLINE;
        } catch (IOException e) {
            logUnexpectedError("Failed to close reader.");
            EFLogger.v(TAG, "modifyCourse FAILED_SEVERE");
            result = StudySessionResponse.FAILED_SEVERE;
        }

        return result;
    }

    public final StudySessionResponse pushEnrollment(EnrollableCourse enroll) {
        StudySessionResponse result;
        final SchoolContext schoolContext = userStorage.getSchoolContext();
        EnrollmentRef[] refs = schoolContext.getEnrollments();

        /**
         * Try to match the enrollable course to an existing enrollment whose state
         * (flag CURRENT_FOR_COURSE_TYPE) allows pushing a new enrollment.
         **/
        for (EnrollmentRef ref : refs) {
            Enrollment e = ref.get();
            // The CURRENT_FOR_COURSE_TYPE bit of the enrollment state marks an enrollment that may be
            // pushed again as the current one. The first match wins and returns at once.
            if (enroll.getGroupCode().equals(e.getCourseEntityId().getCourseTypeCode()) && (e.getState() & EnrollmentState.CURRENT_FOR_COURSE_TYPE) > 0) {
                ResultCode responseCode = webService.pushCurrentEnrollment(EnrollNodeType.UNIT.ordinal(), e.getUnitEntityId().getRawId(), schoolContext).getResultCode();
                if (responseCode == ResultCode.OK) {
                    result = StudySessionResponse.SUCCESS;
                } else if (responseCode == ResultCode.ACCESS_DENIED) {
                    result = StudySessionResponse.ACCESS_DENIED;
                } else {
                    result = StudySessionResponse.FAILED_SEVERE;
                }
                return result;
            }
        }

        /**
         * If no such matching enrollment exists, push the first item of the enrollable course.
         **/
        final Item item = enroll.getItems()[0];
        ResultCode responseCode = webService.pushCurrentEnrollment(item.getEnrollNodeType(), item.getNodeId(), schoolContext).getResultCode();
        if (responseCode == ResultCode.OK) {
            result = StudySessionResponse.SUCCESS;
        } else if (responseCode == ResultCode.ACCESS_DENIED) {
            result = StudySessionResponse.ACCESS_DENIED;
        } else {
            result = StudySessionResponse.FAILED_SEVERE;
        }

        return result;
    }

    /**
     * Returns true only when the server sends a new context; an unchanged hash counts as false.
     */
    public final boolean refreshSchoolContext() {

        int currentContextHash = userStorage.getSchoolContextHash();

        Response<SchoolContext> contextResponse = webService.fetchContext(currentContextHash);

        boolean result;
        if (contextResponse.isOK()) {
            SchoolContext context = contextResponse.getData();
            userStorage.setSchoolContextHash(contextResponse.getResponseHash());
            userStorage.setSchoolContext(context);
            // The cache server URL is updated together with the context so that remote paths
            // follow the new server.
            RemotePathResolver.setCacheServerUrl(contextResponse.getData().getCacheServer());
            result = true;
        } else {
            if (contextResponse.getResultCode() == ResultCode.HASH_NOT_CHANGED) {
                EFLogger.d(TAG, "Schoolcontext hash not changed");
            } else {
                EFLogger.e(TAG, "Fetch context failed");
            }
            result = false;
        }
        return result;
    }

    public final void loadEnrollableCourses(String locale) {
        Response<List<EnrollableCourse>> response = webService.getEnrollableCourseList(userStorage.getSchoolContext(), locale);
        if (response.isOK()) {
            filterEnrollableCourses(response.getData(), storage.getSupportedCourses());
        }
    }

    public final void refreshCreditInfo() {
        Response<CreditInfo> response = webService.loadCreditInfo();
        if (response.isOK()) {
            userStorage.setCreditInfo(response.getData());
        }
    }


    /**
     * Keep the enrollable courses that match the active course, the currently enrolled course
     * or a supported course, and store them in userStorage.
     */
    private StudySessionResponse filterEnrollableCourses(List<EnrollableCourse> enrollable, List<String> allowed) {
        StudySessionResponse result;

        try {
            Preconditions.checkState(userStorage.getActiveCourse() != null);
            Preconditions.checkState(userStorage.getSchoolContext() != null);
        } catch (IllegalStateException e) {
            EFLogger.e(TAG, "Illegal state", e);
            return StudySessionResponse.FAILED_SEVERE;
        }

        List<EnrollableCourse> allowedCourses = new ArrayList<>();
        for (EnrollableCourse course : enrollable) {
            if ((userStorage.getActiveCourse().getCourseTypeCode().equals(course.getGroupCode()) ||
                    userStorage.getSchoolContext().getCurrentEnrollment().get().getCourseEntityId().getCourseTypeCode().equals(course.getGroupCode()) ||
                    //Check if we support the enrollable course
                    (allowed == null || allowed.contains(course.getGroupCode())))) {
                allowedCourses.add(course);
            }
        }

        userStorage.setSupportedEnrollableCourseList(allowedCourses);
        result = StudySessionResponse.SUCCESS;

        return result;
    }

}
