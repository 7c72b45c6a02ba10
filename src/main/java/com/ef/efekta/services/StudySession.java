/*
 * Gathers one user's study services behind a single object. The constructor asks the factory for a
 * per-user preferences storage first, then builds the score, progress, score-pull, tracking and
 * update services around it, so all of them share that one storage instance. Course operations are
 * forwarded to a CourseSessionManager. The methods that depend on language read the culture code
 * of the language selected in the LanguageService at the moment of the call. The storage getters
 * all return that same storage object under different interfaces.
 */
package com.ef.efekta.services;

import com.ef.efekta.AppStorage;
import com.ef.efekta.model.Course;
import com.ef.efekta.model.EnrollableCourse;
import com.ef.efekta.model.Lesson;
import com.ef.efekta.model.Level;
import com.ef.efekta.model.SchoolContext;
import com.ef.efekta.model.Unit;
import com.ef.efekta.services.storage.CourseUpdateCheckStorage;
import com.ef.efekta.services.storage.CreditStorage;
import com.ef.efekta.services.storage.PullStateStorage;
import com.ef.efekta.services.storage.UserStorageReader;
import com.ef.efekta.services.storage.UserStorageWriter;
import com.ef.efekta.services.storage.UserUiPrefsStorage;
import com.ef.efekta.services.sync.SyncService;

public class StudySession {

    private static final String logTag = StudySession.class.getSimpleName();

    /**
     * Handles course loading, enrollment, level changes and content syncing; every course-related
     * method here forwards to it.
     */
    private final CourseSessionManager studyCourseCoordinator;

    private final AppPreferencesStorage userStorage;
    private final ScoreService scoreService;
    private final ScorePullService scorePullService;
    private final ProgressPusher progressPusher;
    private final TrackingService trackingService;
    private final UpdateService updateService;
    private final LanguageService languageService;

    public StudySession(String userId, AppStorage appStorage, EfWebService efWebService, LanguageService languageService, SyncService syncService,
                        RemoteFileCache remoteFileCache, LevelCache levelCache, UserServiceFactory userServiceFactory) {
        this.languageService = languageService;
        // Created first because the progress pusher, score pull, tracking and update services
        // below all receive it; the score service is likewise built before the two services that
        // take it.
        userStorage = userServiceFactory.createUserStorage(userId);
        scoreService = userServiceFactory.createScoreService(userId);
        progressPusher = userServiceFactory.createProgressPusher(userId, scoreService, userStorage);
        scorePullService = userServiceFactory.createScorePullService(userStorage, scoreService);
        trackingService = userServiceFactory.createTrackingService(userId, userStorage);
        updateService = userServiceFactory.createUpdateService(userStorage);

        studyCourseCoordinator = new CourseSessionManager(appStorage,
                userStorage,
                efWebService,
                syncService,
                remoteFileCache,
                levelCache);
    }

    /**
     * Resumes the stored session for the currently selected language.
     * Enrollable courses and current unit content are only fetched when the resume succeeds.
     */
    public StudySessionResponse configureCourseController(String contentVersion, SchoolContext schoolContext, int schoolContextHash, Course courseStructure) {
        final String cultureCode = languageService.getSelectedLanguage().getCultureCode();
        final StudySessionResponse result = studyCourseCoordinator.resumeStudySession(cultureCode, contentVersion, schoolContext, schoolContextHash, courseStructure);
        if (result.isOK()) {
            // Enrollable courses are loaded before the current unit content is synced, both for
            // the same culture code that was used to resume.
            studyCourseCoordinator.loadEnrollableCourses(cultureCode);
            studyCourseCoordinator.syncCurrentUnitContent();
        }
        return result;
    }

    public synchronized ScoreService getScoreService() {
        return scoreService;
    }

    public synchronized ScorePullService getScorePullService() {
        return scorePullService;
    }

    public synchronized ProgressPusher getProgressPusher() {
        return progressPusher;
    }

    public synchronized TrackingService getTrackingService() {
        return trackingService;
    }

    /**
     * The same storage object backs this getter and the five below, each narrowing it to one
     * interface.
     */
    public synchronized UserStorageWriter getUserStorageWriter() { return userStorage; }

    public synchronized UserStorageReader getUserStorageReader() { return userStorage; }

    public synchronized PullStateStorage getPullStateStorage() { return userStorage; }

    public synchronized UserUiPrefsStorage getUserUiPrefsStorage() { return userStorage; }

    public CreditStorage getCreditStorage() {
        return userStorage;
    }

    public CourseUpdateCheckStorage getCourseUpdateCheckStorage() {
        return userStorage;
    }

    // call to push enrollment to server.
    public StudySessionResponse enrollCourse(EnrollableCourse enrollableCourse) {
        // Returns the manager's response unchanged; no culture code is read here, unlike the level
        // and update calls.
        return studyCourseCoordinator.pushEnrollment(enrollableCourse);
    }

    public StudySessionResponse setLanguage(String cultureCode) {
        // Loads the course structure for the given culture code directly, without reading the
        // LanguageService selection.
        return studyCourseCoordinator.loadCourseStructure(cultureCode);
    }

    public boolean updateSchoolContext() {
        // The boolean comes straight from refreshSchoolContext.
        return studyCourseCoordinator.refreshSchoolContext();
    }

    public void updateEnrollableCourseList() {
        final String selectedLanguageCultureCode = languageService.getSelectedLanguage().getCultureCode();
        studyCourseCoordinator.loadEnrollableCourses(selectedLanguageCultureCode);
    }

    public void updateUserCreditInfo() {
        studyCourseCoordinator.refreshCreditInfo();
    }

    public StudySessionResponse changeLevel(int levelIndex) {
        final String cultureCode = languageService.getSelectedLanguage().getCultureCode();
        return studyCourseCoordinator.changeLevel(cultureCode, levelIndex);
    }

    public void syncMediaForUnitAndNextNow(Level currentLevel, Unit unit, Lesson lesson, String courseId) {
            // The level, unit, lesson and course id pass straight through to reloadLessonContent.
            studyCourseCoordinator.reloadLessonContent(currentLevel, unit, lesson, courseId);
    }

    public boolean checkUserCourseUpdate(String defaultContentVersion) {
        final SchoolContext schoolContext = userStorage.getSchoolContext();
        final Course currentCourse = userStorage.getActiveCourse();
        final String cultureCode = languageService.getSelectedLanguage().getCultureCode();
        // UpdateService returns the very same Course instance when nothing changed, so the
        // reference comparison below detects an update without comparing contents.
        final Course updatedCourse =
                updateService.checkUserCourseUpdate(schoolContext, currentCourse, cultureCode, defaultContentVersion);
        // Returns true only when a different course came back and modifyCourse answered SUCCESS;
        // returns false both when nothing changed and when applying the change failed.
        if (updatedCourse != currentCourse) {
            final StudySessionResponse response = studyCourseCoordinator.modifyCourse(cultureCode, currentCourse, updatedCourse, defaultContentVersion);
            return response.isOK();
        }
        return false;
    }

    public boolean checkUserEnrolledToNewContent(String defaultContentVersion) {
        final SchoolContext schoolContext = userStorage.getSchoolContext();
        final Course currentCourse = userStorage.getActiveCourse();
        final String cultureCode = languageService.getSelectedLanguage().getCultureCode();
        // Same flow as checkUserCourseUpdate, but this check compares only the course version and
        // not the level's content version.
        final Course updatedCourse = updateService.checkUserEnrolledToNewContent(schoolContext, currentCourse, cultureCode, defaultContentVersion);
        if (updatedCourse != currentCourse) {
            final StudySessionResponse response = studyCourseCoordinator.modifyCourse(cultureCode, currentCourse, updatedCourse, defaultContentVersion);
            return response.isOK();
        }
        return false;
    }
}
