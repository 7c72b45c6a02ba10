/*
 * Runs the app's lifecycle hooks as static synchronized methods that share state through
 * ServiceProvider singletons and SharedPreferences. On start, when the stored version key differs
 * from the installed version code, it may flush the file cache, resets the settings-check time,
 * unpacks the bundled asset zips and then records the new version. On app resume it refetches
 * bootstrap settings once the settings interval has passed, and then opens the must-update screen
 * if one is required. On session resume it enforces the offline time limit, refreshes online data,
 * checks that the stored session is usable and starts progress pull and push, logging out on any
 * failure. The course-update check picks a full or a lighter check by comparing the settings
 * refresh time with the last course check.
 */
package com.ef.efekta.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ef.efekta.AppMustUpdateActivity_;
import com.ef.efekta.AppStorage;
import com.ef.efekta.Prefs;
import com.ef.efekta.Utils;
import com.ef.efekta.model.Bootstrap;
import com.ef.efekta.model.Course;
import com.ef.efekta.model.SchoolContext;
import com.ef.efekta.services.HttpRequest.Response;
import com.ef.efekta.services.storage.CourseUpdateCheckStorage;
import com.ef.efekta.services.storage.PullStateStorage;
import com.ef.efekta.services.storage.UserStorageReader;
import com.ef.efekta.util.AppVersionValidator;
import com.ef.efekta.util.LocalPathResolver;
import com.ef.efekta.util.LogoutUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LifecycleActions {
    
    private static Logger logger = LoggerFactory.getLogger(LifecycleActions.class.getSimpleName());

    
    /**
     * Does all of its work only when the stored version key differs from the current version code.
     * Being static synchronized, concurrent callers run one at a time.
     */
    public static synchronized void performStartActions(Context context) 
    {
        logger.debug("performStartActions");
        SharedPreferences installationSP = context.getSharedPreferences("installationSp", Context.MODE_PRIVATE);

        int applicationVersionCode = Utils.getApplicationVersionCode(context);
        // A missing key reads as 0, so a first install counts as an upgrade whenever the version
        // code is not 0. For example, stored 0 and current 12 gives upgraded = true.
        int appVersionKey = installationSP.getInt("app_version_key", 0); // 0 = first install
        boolean upgraded = applicationVersionCode != appVersionKey;

        if (upgraded) 
        {
            // A stored key below 6 flushes the cache, and that includes a first install (0). An
            // upgrade from 5 flushes; an upgrade from 6 does not.
            boolean needFlushCash = appVersionKey < 6; // force cash flush 
            if (needFlushCash) 
            {
                logger.debug("Update needs to flush cache...");
                ServiceProvider.getFileCache().flushCash();
            }
            try
            {
                AppStorage appStorage = ServiceProvider.getAppStorage();
                // Zeroing the last check time makes the next performAppResumeActions see more than
                // the interval elapsed, so it fetches bootstrap settings at once.
                appStorage.setLastSettingsCheckTimeMillis(0);
                
                File appDirectory = new File(LocalPathResolver.getOfflinePackageDir());
                appDirectory.mkdirs();
                File noMediaFile = new File(appDirectory, ".nomedia");
				noMediaFile.mkdir();
				
                // unpack the bundled offline app package
                String appPath = LocalPathResolver.getOfflinePackageDir();
                // app.zip is unpacked into the offline package directory, which mkdirs has just
                // created.
                InputStream appInputStream = context.getAssets().open("app.zip");
                Zip.unpackToDir(appInputStream, appPath);
                
                File dir = new File(LocalPathResolver.getAsrHMMDir());
                dir.mkdirs();
				// The speech model archive is unpacked into the ASR directory, which is created
				// first so the target exists.
				InputStream asrHmmInputStream = context.getAssets().open("hub4wsj_sc_8k.zip");
                Zip.unpackToDir(asrHmmInputStream, LocalPathResolver.getAsrHMMDir());
                
				// The language directory path and the asset name both come from the same install
				// version, so the unpacked files land where that version is looked up.
				String lanPath = LocalPathResolver.getLanguageDir() 
						+ "/" + LanguageService.INSTALL_LANGUAGE_VERSION + "/";
				File defaultLanDir = new File(lanPath);
				defaultLanDir.mkdirs();
                InputStream LanguageInputStream = context.getAssets().open(String.format("%s.zip", LanguageService.INSTALL_LANGUAGE_VERSION));
                Zip.unpackToDir(LanguageInputStream, lanPath);
				// save the bundled language version
				appStorage.setLanguageVersion(LanguageService.INSTALL_LANGUAGE_VERSION);
				
                // The version key is written only after every unpack has succeeded, so an
                // IOException leaves the old key and the next start repeats all these steps.
                Editor editor = installationSP.edit();
                editor.putInt("app_version_key", applicationVersionCode);
                editor.commit();
            }
            catch (IOException e) 
            {
                // Any IOException from opening or unpacking an asset stops startup with an
                // unchecked exception.
                throw new RuntimeException("Cannot start app");   
            }
            logger.debug("App will update from version " + 
            			appVersionKey + " to " + applicationVersionCode);
        }
    }
    
    /**
     * 
     * @param activity
     * @return true if all is set and the app can continue to load, false if an activity to block the UI is raised.
     */
    public static synchronized boolean performAppResumeActions(Activity activity) 
    {
        // Returns false only when the must-update screen has been opened; a failed settings fetch
        // still lets loading continue.
        logger.debug("performAppResumeActions");
        final AppStorage appStorage = ServiceProvider.getAppStorage();
        long reportingIntervalMillis = Prefs.getSettingsIntervalMillis();

        // retrieve last settings & language check time
        long lastSettingsCheckTimeMillis = appStorage.getLastSettingsCheckTimeMillis();
        // Example: if the last check is 0 after an upgrade, the difference is the whole epoch
        // time, which exceeds any interval and triggers a fetch.
        long currentTimeMillis = System.currentTimeMillis();

        // if more than {@link Prefs#getSettingsIntervalMillis} passed - refresh the settings from the bootstrap
        if (currentTimeMillis - lastSettingsCheckTimeMillis > reportingIntervalMillis) 
        {
            logger.debug("Will check for new settings file");
            final LanguageService languageService = ServiceProvider.getLanguageService();
            // The bootstrap request sends the selected language's culture code, the app version
            // and a fixed third argument.
            Response<Bootstrap> response = ServiceProvider.getEfWebService().getBootstrap(
                    languageService.getSelectedLanguage().getCultureCode(),
                    AppVersionValidator.getAppVersion(activity), "englishtown");
            
            // Settings are stored only when the response is OK and contains settings; otherwise
            // the check time stays old, so the next resume tries again.
            if (response.isOK() && response.getData().getSettings() != null) 
            {
                logger.debug("Got response for Bootstrap. Language version is " +
                        response.getData().getSettings().getLanguageVersion());
                appStorage.setSettings(response.getData().getSettings());
                appStorage.setSupportedCourses(response.getData().getSupportedCourses());
                // The stored time is the one taken before the request, so the interval is measured
                // from the start of this check.
                appStorage.setLastSettingsCheckTimeMillis(currentTimeMillis);
                String asrGlobalDictInfo = response.getData().getSettings().getAsrGlobalDictInfo();
                logger.debug("Got response for asrGlobalDictInfo: " + asrGlobalDictInfo);
                // The ASR global dictionary and the language packages are updated from the freshly
                // stored settings.
                ServiceProvider.getASRSyncService().updateGlobalDict(
                		asrGlobalDictInfo);
                languageService.updateLanguages(
                        response.getData().getSettings().getLanguageVersion());
            }
        }
        boolean allIsOkToContinue = true;
        // This check runs whether or not a bootstrap fetch happened during this call.
        if (AppVersionValidator.appMustUpdate()) 
        {
            Intent intent = new Intent(activity, AppMustUpdateActivity_.class);
            activity.startActivity(intent);
            allIsOkToContinue =  false;
        }
        return allIsOkToContinue; 
    }
    
    /**
     * 
     * @param activity
     * @return true if all is set and the app can continue to load, false is a reset is needed.
     */
    public static synchronized boolean performSessionResumeActions(Activity activity) 
    {
        logger.debug("performSessionResumeActions");

        final LanguageService languageService = ServiceProvider.getLanguageService();
        boolean allIsOkToContinue = true;
        StudySession studySession = ServiceProvider.getLoginService().getStudySession();
        // With no study session there is nothing to validate, so the user is logged out and the
        // method returns false.
        if (studySession != null) 
        {
            // 1. check internet usage timeout
            PullStateStorage pullStateStorage = ServiceProvider.getLoginService()
            		.getStudySession().getPullStateStorage();
            PullTimestamp lastPullTimestamp = pullStateStorage.getLastPullTimestamp();
            if (lastPullTimestamp == null) 
            {
                // The first resume with no recorded pull starts the offline clock now and skips
                // the timeout checks this time.
                pullStateStorage.setLastPullTimestamp(new PullTimestamp(System.currentTimeMillis()));
            } 
            else 
            {
                long timePassedMillis = System.currentTimeMillis() - lastPullTimestamp.getTimeMillis();
                // A negative elapsed time means the device clock is now before the recorded pull;
                // this is treated as fatal and forces a logout.
                if (timePassedMillis < 0) // clock is earlier than the last pull
                { 
                    LogoutUtils.logoutCurrentUser(activity,
                            languageService.get(Str.LAN_VALIDATION_FATAL));
                    allIsOkToContinue = false;
                } else 
                {
                    // Elapsed time falls into three ranges: above the must-go-online timeout means
                    // logout, above the warn timeout means a warning, and anything less means no
                    // action.
                    if (timePassedMillis > Prefs.getUserMustGoOnlineTimeoutMillis()) 
                    {
                        LogoutUtils.logoutCurrentUser(activity,
                                languageService.get(Str.LAN_VALIDATION_LOGGING_OUT));
                        allIsOkToContinue = false;
                    } else 
                    {
                        if (timePassedMillis > Prefs.getUserWarnGoOnlineTimeoutMillis()) 
                        { // still within the allowed offline time, warn the user
                            String warningMsgTemplate = ServiceProvider.getLanguageService().
                            		get(Str.LAN_VALIDATION_WARNING);
                            long maxTimePassedMillis = Prefs.getUserMustGoOnlineTimeoutMillis();
                            // reverse to min amount of time before quit
                            long daysRemaining = maxTimePassedMillis - timePassedMillis;
                            // Example: with a 14-day limit and 10.5 days passed, 3.5 days' worth
                            // of milliseconds remain, and that is converted to days before the
                            // increment.
                            daysRemaining = Utils.millisToDays(daysRemaining);
                            daysRemaining++; // to compensate for 12 hours left being 0 days.
                            final String msg = String.format(warningMsgTemplate, daysRemaining);
                            // The alert is posted to the UI thread so it can be shown even when
                            // this method runs on another thread.
                            activity.runOnUiThread(new ShowAlertTask(activity, msg));
                        }
                    }
                }
            }

            // 2. update credit info & enrollable courses only if online
            if (allIsOkToContinue) 
            {
                // When offline, the credit and enrollable-course refresh is skipped and the
                // session continues with stored data.
                if (ServiceProvider.getConnectivityService().isAppOnline()) 
                {
                    studySession.updateEnrollableCourseList();
                    studySession.updateUserCreditInfo();
                }

                // 3. check user session is still valid
                UserStorageReader userStorageReader = studySession.getUserStorageReader();
                SchoolContext schoolContext = userStorageReader.getSchoolContext();
                Course activeCourse = userStorageReader.getActiveCourse();
                // A session is usable only with a school context, an active course and a current
                // level; if any is null, it is treated as corrupt and the user is logged out.
                if (schoolContext != null && activeCourse != null && activeCourse.getCurrentLevel() != null) 
                {
                    // valid session - now pull and push progress
                    ScorePullService scorePullService = ServiceProvider.getLoginService().getStudySession().getScorePullService();

                    // This is the score pull service's own timestamp, which is separate from the
                    // offline-clock timestamp read from PullStateStorage above.
                    PullTimestamp lastPullTime = scorePullService.getLastPullTime();
                    if (lastPullTime == null) 
                    {
                        scorePullService.pullActiveLevelProgressOnceAsync();
                    } 
                    else 
                    {
                        long millisPassedSinceLastPull = System.currentTimeMillis() - lastPullTime.getTimeMillis();
                        // Example: with a pull interval of one hour, a pull done 90 minutes ago
                        // triggers a new asynchronous pull, while one done 30 minutes ago does
                        // not.
                        if (millisPassedSinceLastPull > Prefs.getPullIntervelMillis()) 
                        {
                            // pull interval elapsed - pull again from the server
                            scorePullService.pullActiveLevelProgressOnceAsync();
                        }
                    }
                    // Pending progress is pushed on every resume with a valid session, whether or
                    // not a pull started.
                    ServiceProvider.getLoginService().getStudySession()
                    		.getProgressPusher().pushNowAsync();
                } 
                else 
                {
                    // corrupt data - raise logout
                    LogoutUtils.logoutCurrentUser(activity,
                            languageService.get(Str.LAN_GENERAL_ERROR));
                    allIsOkToContinue = false;
                }
            }
        } 
        else 
        {
            // no study session - raise logout
            LogoutUtils.logoutCurrentUser(activity,
                    languageService.get(Str.LAN_GENERAL_ERROR));
            allIsOkToContinue = false;
        }

        // Every path that calls logoutCurrentUser has also set this to false.
        return allIsOkToContinue;
    }

    /**
     * Only logs; performs no termination work.
     */
    public static synchronized void performAppTerminateActions(Context context) 
    {
        logger.debug("performAppTerminateActions");
    }

    /**
     * Only logs. Unlike the other hooks it is not synchronized.
     */
    public static void performAppBecameOnlineActions(Context context)
    {
        logger.debug("performAppBecameOnlineActions");
    }
    
    /**
     * Needs a current study session and stored settings, since both are dereferenced. Returns
     * whatever result the chosen StudySession check reports.
     */
    public static synchronized boolean checkUserCourseUpdate() 
    {
        logger.debug("checkUserCourseUpdate");
        boolean addedEnrolledCourse;
        StudySession studySession = ServiceProvider.getLoginService().getStudySession();
        CourseUpdateCheckStorage updateCheckStorage = studySession.getCourseUpdateCheckStorage();
        long lastCourseUpdateCheckTimeMillis = updateCheckStorage.getLastCourseUpdateCheckTimeMillis();
        long lastSettingsCheckTimeMillis = ServiceProvider.getAppStorage().getLastSettingsCheckTimeMillis();
        long currentTimeMillis = System.currentTimeMillis();
        String contentVersion = ServiceProvider.getAppStorage().getSettings().getContentVersion();
        // Example: settings refreshed at 1000 and courses last checked at 900 gives 100 > 0, so it
        // records now and runs the full course check; otherwise only new-content enrollment is
        // checked.
        if (lastSettingsCheckTimeMillis - lastCourseUpdateCheckTimeMillis > 0)
        {
            updateCheckStorage.setLastCourseUpdateCheckTimeMillis(currentTimeMillis);
            addedEnrolledCourse = studySession.checkUserCourseUpdate(contentVersion);
        } else 
        {
            addedEnrolledCourse = studySession.checkUserEnrolledToNewContent(contentVersion);
        }
        return addedEnrolledCourse;
    }
    
}
