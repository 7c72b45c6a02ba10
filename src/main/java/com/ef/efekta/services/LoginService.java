package com.ef.efekta.services;

import com.ef.efekta.AppStorage;
import com.ef.efekta.AppStorage.User;
import com.ef.efekta.model.Bootstrap;
import com.ef.efekta.model.Course;
import com.ef.efekta.model.EnrollableCourse;
import com.ef.efekta.model.SchoolContext;
import com.ef.efekta.services.HttpRequest.Response;
import com.ef.efekta.services.HttpRequest.ResultCode;
import com.ef.efekta.services.storage.UserStorageReader;
import com.ef.efekta.services.sync.SyncService;
import com.ef.efekta.util.RemotePathResolver;
import com.google.common.base.Preconditions;

import java.util.List;

/**
 * User Login and Session Establishment:
 * 1. A call to EfWebService#login() is made in order to establish session between client and the web service.
 * 2. A call to {@link EfWebService#getBootstrap(String, String, String)} is made in order to: 
 * 		2.1 fetch and store the app settings;
 * 		2.2 create a new instance of {@link StudySession};
 * 3. A call to {@link EfWebService#fetchContext(int)} is made in order to fetch the user's school context.
 * 
 *  After login (right in the same session) we can call:
 *  {@link #isEnrollmentUpdated()}
 *  {@link #syncUserSession()} 
 */
public class LoginService 
{

    private final EfWebService efWebService;
    private final UserServiceFactory userServiceFactory;
    private final AppStorage appStorage;
    private final LanguageService languageService;
    private final SyncService syncService;
    private final RemoteFileCache remoteFileCache;
    private final LevelCache levelCache;
    private StudySession studySession;
    private boolean enrollmentUpdateSkipped;

    public LoginService(AppStorage appStorage, EfWebService efWebService,
            LanguageService languageService, SyncService syncService, RemoteFileCache fileCache, LevelCache levelCache, UserServiceFactory userServiceFactory) 
    {
        this.efWebService = efWebService;
        this.appStorage = appStorage;
        this.userServiceFactory = userServiceFactory;
        this.languageService = languageService;
        this.syncService = syncService;
        this.remoteFileCache = fileCache;
        this.levelCache = levelCache;
        // A user stored as logged in gets a session rebuilt at construction; the preconditions
        // make startup fail if the user's stored data lacks login state or an active course.
        User currentUser = appStorage.getCurrentUser();
        if (currentUser.isLoggedIn()) 
        {
        	studySession = new StudySession(currentUser.getUsername(), appStorage, 
        			efWebService, languageService, syncService, remoteFileCache, levelCache, userServiceFactory);
            UserStorageReader userStorageReader = studySession.getUserStorageReader();
            Preconditions.checkState(userStorageReader.isLoggedIn());
            Preconditions.checkNotNull(userStorageReader.getActiveCourse());
        }
    }

    public StudySession getStudySession() 
    {
        return studySession;
    }

    // States the login process makes go through
    public enum SessionState 
    {
        SERVICE_LOGIN, BOOTSTRAP, SCHOOL_CONTEXT, ACTIVE_COURSE, CREDIT_INFO, LOGGED_IN
    }

    // Notifications of login session process
    public interface SessionStateListener 
    {
        /**
         * Notifies current state of login process and completion percentage.
         * @param sessionState
         * @param percentageComplete
         */
        public void onSessionStateChanged(SessionState sessionState, int percentageComplete);
        
        /**
         * Notifies state for which an error occurred with possible recovery actions.
         * @param failedState
         * @param recoveryAction
         * @param recoveryMessage
         * @param recoveryActionMetaData
         */
        public void onError(SessionState failedState, String recoveryAction, String recoveryMessage, String recoveryActionMetaData);
    }

    /**
     * Starts a new {@link StudySession} for the given user credentials and notifies interested listeners of login progress. If
     * the login is successfull the returned {@link ResultCode} will be of success category. Upon failure,
     * it will return an error {@link ResultCode} of a specific scenario. 
     * 
     * @param username
     * @param password
     * @param appVersion
     * @param listener
     * @return {@link ResultCode} 
     */
    public synchronized ResultCode login(String username, String password, String appVersion, SessionStateListener listener,
    		String defaultLicenseId) 
    {

        // prevent cumbersome null checks:
        if (listener == null) 
        {
            listener = new NoOpSessionStateListener();
        }

        ResultCode resultCode = null;
        Response<Void> loginResponse = efWebService.login(username, password, languageService.getSelectedLanguage().getCultureCode());
        if (loginResponse.getResultCode() != ResultCode.OK) 
        {
            // Failed credentials return before any stored state is touched.
            return loginResponse.getResultCode();
        }
        
        listener.onSessionStateChanged(SessionState.SERVICE_LOGIN, 25);
        // valid credentials
        Response<Bootstrap> bootstrapResponse = efWebService.getBootstrap(
                languageService.getSelectedLanguage().getCultureCode(), appVersion, defaultLicenseId);
        
        if (!bootstrapResponse.isOK()) 
        {
        	resultCode = bootstrapResponse.getResultCode();
        } 
        else 
        {
            Bootstrap bootstrap = bootstrapResponse.getData();
            if (!bootstrap.isEnableStartup()) 
            {
            	listener.onError(SessionState.BOOTSTRAP, 
						bootstrap.getStartupTitle(),
						bootstrap.getStartupMessage(), 
						bootstrap.getCorrectDownloadURL());

				// Error code 105 from the bootstrap is reported as a wrong-product startup; any
				// other disabled startup is reported as not enabled.
				if (bootstrap.getErrorCode() == 105) {
					resultCode = ResultCode.BOOTSTRAP_STARTUP_WRONG_PRODUCT;
				} else {
					resultCode = ResultCode.BOOTSTRAP_STARTUP_NOT_ENABLED;
				}

            } 
            else 
            {
            	// successful login & bootstrap
            	listener.onSessionStateChanged(SessionState.BOOTSTRAP, 33);
            	
            	// update global app settings:
                appStorage.setSettings(bootstrap.getSettings());
                appStorage.setSupportedCourses(bootstrap.getSupportedCourses());
                appStorage.setLastSettingsCheckTimeMillis(System.currentTimeMillis());
                
                // username until now is not yet logged-in
                appStorage.setCurrentUser(new User(username, false)); // save as logged out
                
                // create a new study session, replacing any previous one.
                studySession = new StudySession(username, appStorage, efWebService, languageService, syncService, remoteFileCache, levelCache, userServiceFactory);
                
                // fetch user context:
                Response<SchoolContext> contextResponse = efWebService.fetchContext(0);
                if (contextResponse.getResultCode() != ResultCode.OK) 
                {
                	resultCode = contextResponse.getResultCode();
                } 
                else 
                {
                	SchoolContext schoolContext = contextResponse.getData();
                    int schoolContextHash = contextResponse.getResponseHash();
                    
                    listener.onSessionStateChanged(SessionState.SCHOOL_CONTEXT, 50);
                    RemotePathResolver.setCacheServerUrl(contextResponse.getData().getCacheServer());
                    resultCode = configureSession(listener, schoolContext, schoolContextHash);
					if (resultCode == ResultCode.OK) 
					{
						// user is now logged in!
						appStorage.setCurrentUser(new User(username, true));
						Preconditions.checkState(appStorage.getCurrentUser().isLoggedIn());
						studySession.updateUserCreditInfo();
						TrackingService trackingService = studySession.getTrackingService();
						trackingService.logEvent(TrackingService.TrackEventType.Start);
						trackingService.logEvent(TrackingService.TrackEventType.Login);
						
						listener.onSessionStateChanged(SessionState.LOGGED_IN, 100);
					}
					// the course info was just fetched, so the next enrollment check is skipped
					enrollmentUpdateSkipped = true;  
                }
            }
        }

        return resultCode;
    }

    /**
     * Removes the currently loaded {@link StudySession} and {@link User}, as well as all their related data.
     */
    public synchronized void resetUserSession() 
    {
        // Logout and End events are logged before the user data is cleared, so they still have a
        // session to attach to.
        if (studySession != null) 
        {
            TrackingService trackingService = studySession.getTrackingService();
            trackingService.logEvent(TrackingService.TrackEventType.Logout);
            trackingService.logEvent(TrackingService.TrackEventType.End);
            studySession.getUserStorageWriter().clear();
            studySession = null;
        }
        if (appStorage.getCurrentUser().isLoggedIn()) 
        {
            appStorage.clearLoggedInUser();
        }
    }

    /**
     * Reconfigures the current session from the stored school context and returns the
     * result code of this operation.
     */
    public synchronized ResultCode syncUserSession()
    {
    	// Only valid while a study session exists, that is after login or a restored logged-in
    	// user.
    	Preconditions.checkNotNull(studySession);
        SchoolContext schoolContext = studySession.getUserStorageReader().getSchoolContext();
        int schoolContextHash = studySession.getUserStorageReader().getSchoolContextHash();
        Preconditions.checkNotNull(schoolContext);
        return configureSession(new NoOpSessionStateListener(), schoolContext, schoolContextHash);
    }

    /**
     * Check for this each time the SchoolContext is obtained (login/resume) since it may signal if the user's
     * enrollment was updated. The first check after login returns false.
     * 
     * @return true if the user's enrollment changed since the last SchoolContext was received, false otherwise.
     */
    public synchronized boolean isEnrollmentUpdated()
    {
    	boolean enrollmentChanged = false;
    	// The flag is consumed by the first call after login, which returns false; later calls ask
    	// the study session.
    	if (enrollmentUpdateSkipped)
    	{
    		enrollmentUpdateSkipped = false;
    	} else
    	{
            // Fails with a null study session if called after a reset without a new login.
            enrollmentChanged = studySession.updateSchoolContext();
    	}
    	return enrollmentChanged;
    }
    
    private ResultCode configureSession(SessionStateListener listener, SchoolContext schoolContext, int schoolContextHash) 
    {
    	Preconditions.checkArgument(listener != null);
    	Preconditions.checkNotNull(studySession);

    	ResultCode resultCode = null;

		String cacheServerUrl = schoolContext.getCacheServer();
    	// The cache server is set before the course structure is requested so that request
    	// resolves against the user's server.
    	RemotePathResolver.setCacheServerUrl(cacheServerUrl);
    	
    	// An empty string is passed as the second argument of the course structure request.
    	Response<Course> courseStructureForCourseId = efWebService.getCourseStructureForCourseId(schoolContext, "",
    			languageService.getSelectedLanguage().getCultureCode());
    	if (courseStructureForCourseId.getResultCode() != ResultCode.OK) 
    	{
    		resultCode = courseStructureForCourseId.getResultCode();
    	} 
    	else 
    	{
    		Response<List<EnrollableCourse>> enrolledCourseList = efWebService.getEnrollableCourseList(
    				schoolContext, languageService.getSelectedLanguage().getCultureCode());

			if (enrolledCourseList.getResultCode() != ResultCode.OK) 
    		{
    			resultCode = enrolledCourseList.getResultCode();
    		} 
    		else 
    		{
    			// configure the course controller with the fetched course structure
    			StudySessionResponse sessionResponse = 
    					studySession.configureCourseController(
	    						appStorage.getSettings().getContentVersion(),
	    						schoolContext, schoolContextHash, courseStructureForCourseId.getData());

    			// Any configuration response other than SUCCESS becomes UNKNOWN_ERROR.
    			if (sessionResponse != StudySessionResponse.SUCCESS)
    			{
    				resultCode = ResultCode.UNKNOWN_ERROR;
    			} else
    			{
    				resultCode = ResultCode.OK;
    			}
    		}
    	}

    	return resultCode;
    }
}
