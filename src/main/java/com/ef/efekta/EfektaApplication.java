/*
 * Application that sets up the shared services at process start and tracks when the whole app
 * moves between foreground and background. onCreate first initialises ServiceProvider and the path
 * resolvers, then logging, the start actions and the remaining services, and registers itself for
 * activity callbacks and bus events. A resume that finds inBackground still set logs a Start event
 * and posts ENTER_FOREGROUND; each pause schedules an EfektaAppTimerTask, and
 * notifyEnterBackground logs End and posts ENTER_BACKGROUND. Connectivity events arriving on the
 * bus trigger the became-online actions.
 */
package com.ef.efekta;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.ConnectivityStateEvent;
import com.ef.efekta.services.LifecycleActions;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.StudySession;
import com.ef.efekta.services.TrackingService.TrackEventType;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.util.EFUncaughtExceptionHandler;
import com.ef.efekta.util.FontManager;
import com.ef.efekta.util.LocalPathResolver;
import com.ef.efekta.util.LogFileManager;
import com.ef.efekta.util.RemotePathResolver;
import com.googlecode.androidannotations.annotations.EApplication;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.TimerTask;

@EApplication
public class EfektaApplication extends Application implements Application.ActivityLifecycleCallbacks {

  /**
   * Starts true, so the first resumed activity counts as entering the foreground and logs a Start
   * event.
   */
  boolean               inBackground = true;
  static final String   TAG          = EfektaApplication.class.getName();

  /**
   * Read by isSDCardAvailable together with the media mount state.
   */
  static boolean        sdcardAllowed  = true;

  private MediaStateReceiver mediaStateReceiver;
  private Timer              backgroundTimer;
  private TimerTask          backgroundTask;
  /**
   * Set at the start of onCreate and returned by getContext, so getContext returns null until
   * onCreate has run.
   */
  private static Context     appContext;

  /**
   * @return True if Debug Mode is enabled.
   */
  public static boolean isDebug() {
    return ApplicationConfig.INSTANCE.isDebug();
  }

  @Override
  public void onCreate() {
    super.onCreate();

    appContext = getApplicationContext();

    // ServiceProvider is initialised first because the next line already asks it for app storage.
    ServiceProvider.init(getApplicationContext());
    RemotePathResolver.init(ApplicationConfig.INSTANCE, ServiceProvider.getAppStorage());

    // The storage root is the external storage directory when the config asks for the SD card;
    // otherwise it is the external cache dir below Jelly Bean (API 16) and the internal files dir
    // from API 16 on.
    LocalPathResolver.init(ApplicationConfig.INSTANCE.isUsingSdcard() ? Environment.getExternalStorageDirectory().getPath()
        : Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? appContext.getExternalCacheDir().getPath() : appContext
            .getApplicationContext().getFilesDir().getPath());

    LogFileManager.initLogFile();
    LifecycleActions.performStartActions(this);

    ASRSession.getInstance(getContext());
    registerActivityLifecycleCallbacks(this);
    FontManager.getInstance().initialize(getApplicationContext(), R.xml.fonts);

    // The returned sync service is discarded; like the two getters below, the call is made only
    // for its effect at startup.
    ServiceProvider.getSyncService();
    // initialize languageService
    ServiceProvider.getLanguageService();

    // Registering is what lets onConnectivityChange receive ConnectivityStateEvent posts.
    ServiceProvider.getBus().register(this); // event bus

    // get and start observe network connectivity
    ServiceProvider.getConnectivityService();

    Thread.setDefaultUncaughtExceptionHandler(new EFUncaughtExceptionHandler());

    mediaStateReceiver = new MediaStateReceiver();
    MediaStateReceiver.registerReceiver(appContext, mediaStateReceiver);

    // Only on a debug build whose fingerprint starts with "generic", as emulator images use, is
    // the cellular-data setting switched on.
    if (isDebug() && Build.FINGERPRINT.startsWith("generic")) {
      ServiceProvider.getAppStorage().setUseCellularDataSetting(true);
    }

  }

  /**
   * Runs the became-online actions when the network becomes available.
   * 
   * @param event Online state
   */
  @Subscribe
  public void onConnectivityChange(ConnectivityStateEvent event) {
    if (event.isNetworkAvailable()) {
      LifecycleActions.performAppBecameOnlineActions(this);
    }
  }

  @Override
  public void onLowMemory() {
    EFLogger.w(TAG, "onLowMemory");
  }

  @Override
  public void onTerminate() {
    EFLogger.d(TAG, "onTerminate");
    // Unregisters the receiver only if onCreate got far enough to create it.
    if (mediaStateReceiver != null) {
      MediaStateReceiver.unregisterReceiver(appContext, mediaStateReceiver);
    }
    ServiceProvider.getSyncService().stop();
  }

  // Tracks the session end and tells subscribers the app went to the background
  void notifyEnterBackground() {
    StudySession studySession = ServiceProvider.getLoginService().getStudySession();
    // The session may be null; the ENTER_BACKGROUND event is posted in either case.
    if (studySession != null) {
      studySession.getTrackingService().logEvent(TrackEventType.End);
    }
    ServiceProvider.getBus().post(AppLifecycleEvent.ENTER_BACKGROUND);
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
    EFLogger.d(TAG, "onActivityResumed");
    // Start is logged and ENTER_FOREGROUND posted only while inBackground is still true, so moving
    // between activities within the grace period posts nothing.
    if (wasInBackground()) {
      StudySession studySession = ServiceProvider.getLoginService().getStudySession();
      if (studySession != null) {
        studySession.getTrackingService().logEvent(TrackEventType.Start);
      }
      ServiceProvider.getBus().post(AppLifecycleEvent.ENTER_FOREGROUND);
    }
    // Cancelling the pending task stops the background notice, and cancelling the timer ends its
    // thread.
    if (backgroundTask != null) {
      backgroundTask.cancel();
    }
    if (backgroundTimer != null) {
      backgroundTimer.cancel();
    }
    inBackground = false;
  }

  @Override
  public void onActivityPaused(Activity activity) {
    EFLogger.d(TAG, "onActivityPaused");
    // A new timer is created on every pause. If no activity resumes within 2 seconds, the task
    // reports the background state; this grace period keeps switching between activities from
    // counting as leaving the app.
    backgroundTimer = new Timer();
    backgroundTask = new EfektaAppTimerTask(this);
    backgroundTimer.schedule(backgroundTask, 2000);
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }

  public boolean wasInBackground() {
    return inBackground;
  }

  public static Context getContext() {
    return appContext;
  }

  public static boolean isSDCardAvailable() {
    // True only when sdcardAllowed is set and the state equals MEDIA_MOUNTED, so a read-only mount
    // counts as unavailable.
    String state = Environment.getExternalStorageState();
    return sdcardAllowed && state.equals(Environment.MEDIA_MOUNTED);
  }

}
