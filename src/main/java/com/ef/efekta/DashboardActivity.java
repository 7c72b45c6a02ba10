/*
 * Hosts the main study dashboard: a level view, a slide-up unit panel, a slide-up booking panel, a
 * slide-in settings panel and a course selector list, each opened or closed by animating
 * translation and alpha while boolean flags track what is open. On the first resume, and whenever
 * the app comes back from the background, prepareDashboardOnResume runs resume and session checks
 * on a background thread. If the enrollment changed, it resyncs the session and rebuilds the level
 * fragment before enableUi reveals the dashboard. Methods marked @Background do service work off
 * the main thread and hand view changes to @UiThread methods, which run on the main thread. An
 * event-bus subscriber, registered only between onResume and onPause, logs the user out on an
 * access failure.
 */
package com.ef.efekta;

import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.model.EnrollableCourse;
import com.ef.efekta.model.Enrollment;
import com.ef.efekta.services.AccessFailure;
import com.ef.efekta.services.HttpRequest.ResultCode;
import com.ef.efekta.services.LanguageChangeListener;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.LifecycleActions;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.services.storage.UserStorageReader;
import com.ef.efekta.services.sync.SyncService;
import com.ef.efekta.uiadapter.CourseUiAdapter;
import com.ef.efekta.uiadapter.CourseUiAdapter.ActionResponse;
import com.ef.efekta.uiadapter.CourseUiProxy;
import com.ef.efekta.uiadapter.LessonItem;
import com.ef.efekta.uiadapter.StepItem;
import com.ef.efekta.uiadapter.UnitItem;
import com.ef.efekta.util.DebugReport;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.util.LogoutUtils;
import com.ef.efekta.widget.AlertDialogFactory;
import com.ef.efekta.widget.CommonLoadingView;
import com.google.analytics.tracking.android.EasyTracker;
import com.googlecode.androidannotations.annotations.App;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.FragmentById;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.Touch;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.List;

@EActivity(R.layout.activity_dashboard)
@NoTitle
public class DashboardActivity extends FragmentActivity implements
		DashboardCenterFragment.DashboardCenterFragmentCallback,
		DashboardGLPLTile.BookPLFragmentCallback,
		LanguageSettingsFragment.LanguageSettingsListener,
		LevelChangedListener, SettingsFragment.SettingsDismissListener, LanguageChangeListener {
	
	/**
	 * Duration in milliseconds given to setDuration for the settings, cog and course-list
	 * animations; the other animations here keep the animator's default duration.
	 */
	public static final int SHOW_ANIMATION_TIME = 150;
	
	static final String TAG = DashboardActivity.class.getSimpleName();
	
	@FragmentById
	BookPLFragment bookPLFragment;

	/**
	 * Stays null until enableUi or prepareDashboardWithNewCourse finds or adds it in
	 * fragment_container, which happens only once an active level exists.
	 */
	LevelFragment_ levelFragment;

	private SettingsFragment_ settingsFragment;
	
	LanguageService languageService;
	private CourseUiProxy courseUiProxy;
	/**
	 * Settings panel width in pixels, read from the settingsWidth dimension; when closed the panel
	 * sits this far to the right, and when it opens the content shifts left by the same amount.
	 */
	private float settingsWidth;
	private Bus bus;

	@App
	EfektaApplication app;

	@ViewById
	CommonLoadingView loadingView;

	@ViewById
	TextView messageView;

	@ViewById
	View unitView;

	@ViewById
	View settingsPanel;

	@ViewById
	View mainPanel;

	@ViewById
	View bookPLView;

	@ViewById
	View contentView;
	
	@ViewById
	View overlayView;
	
	@ViewById
	View courseListOverlay;
	
	@ViewById
	View controlPanel;
	
	@ViewById
	ImageView cogButton;	
	
	@ViewById
	LinearLayout courseSelectorLayout;

	@ViewById
	ListView courseListView;
	
	@ViewById
	TextView courseNameView;
	
	@ViewById
	ImageView courseArrowView;
	
	@ViewById
	View courseListBackdrop;
	
	@ViewById
	View courseSelectorView;
		
	@ViewById
	FrameLayout languageChangeOverlay;

	@ViewById
	RelativeLayout loadingContainer;

	@ViewById
	ImageView logoView;

	@FragmentById
	DashboardCenterFragment dashboardCenterFragment;

	/**
	 * Set by showUnitFragment and cleared by showDefaultViewsAnimated; enableUi reads it to decide
	 * whether to restore the unit panel or the main panel.
	 */
	private boolean unitFragmentShown = false;

	private boolean settingsShown = false;

	private boolean bookPLShown = false;

	/**
	 * Set in onResume and cleared in onPause, so background resume work can tell whether the
	 * activity is still in front before rebuilding the course UI.
	 */
	private boolean resumed = false;

	/**
	 * While true, onBackPressed ignores the back button; it is set both by language changes and,
	 * through onLevelWillChange, during a level change.
	 */
	private boolean changingLanguage = false;
	/**
	 * Set in onCreate so that the first onResume prepares the dashboard even though the app was
	 * never in the background.
	 */
	private boolean firstResume = false;
	/**
	 * Registered with the bus in onResume and unregistered in onPause, so access failures trigger
	 * a logout only while this activity is in front.
	 */
	private FailureSubscriber failureSubscriber = new FailureSubscriber(this);

	/**
	 * These listeners are created once and reused; a view's animator keeps its listener for later
	 * animations until another listener, or null, is set.
	 */
	AnimatorListenerAdapter loadingFadeOutListener = new DashboardHideLoadingListener(this);
	
	private AnimatorListenerAdapter mainPanelHideListener = new DashboardHideViewListener(this);
	
	private AnimatorListenerAdapter unitSlideInListener = new DashboardEndListener(this);
	
	private AnimatorListenerAdapter settingsSlideOutListener = new DashboardCloseListener(this);
	
	private AnimatorListenerAdapter settingsSlideInListener = new DashboardSettledListener(this);

	private AnimatorListenerAdapter unitSlideOutListener = new DashboardHideListener(this);

	// Width of the given text when drawn with the given typeface and size
	float measureTextWidth(String text, Typeface typeface, float textSize) {
		// Each call uses a fresh Paint, so no other drawing state affects the result; the width
		// comes back in the same pixel units as textSize.
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setTypeface(typeface);
		return paint.measureText(text);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		languageService = ServiceProvider.getLanguageService();
		// Added here and removed in onDestroy, so language callbacks reach this activity for its
		// whole lifetime, including while it is paused.
		languageService.addLanguageChangeListener(this);
		bus = ServiceProvider.getBus();
		settingsWidth = getResources().getDimension(R.dimen.settingsWidth);
		getWindow().setBackgroundDrawableResource(R.drawable.appBackground);			
		courseUiProxy = CourseUiProxy.getInstance();
		firstResume  = true;
	}

	
	private boolean courseListShown = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EFLogger.d(TAG, "onDestroy");
		languageService.removeLanguageChangeListener(this);
	}
	
	/**
	 * Static, so it needs no instance. Media downloads are cancelled and sync is stopped first,
	 * because killProcess ends the app immediately.
	 */
	static void exitApp() {
		EFLogger.d(TAG, "doExitAppWork");
		SyncService syncService = ServiceProvider.getSyncService();
		syncService.cancelAllMedia();
		syncService.stop();
		Process.killProcess(Process.myPid());
	}

	@Override
	protected void onResume() {
		// Computed before firstResume is cleared. Full preparation runs on the first resume after
		// onCreate or after the app was in the background; any other resume only re-registers the
		// bus subscriber.
		boolean appOpening = app.wasInBackground() || firstResume;
		firstResume  = false;
		super.onResume();
		EFLogger.d(TAG, "onResume");
		resumed = true;
				
		if(appOpening) {
			prepareDashboardOnResume();
		}

		bus.register(failureSubscriber);
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
		EFLogger.d(TAG, "onPause");
		bus.unregister(failureSubscriber);
	}

	@UiThread
	void setStrings() {
		dashboardCenterFragment.setContinueText(languageService.get(Str.LAN_CONTINUE_STUDYING));
		messageView.setText(languageService.get(Str.LAN_WAITMAINSTRING));
	}

	/**
	 * Language changed
	 */
	@Override
	public void onLanguageChanged() {
		// Strings and the course list are refreshed on the main thread, while the course update
		// runs in the background and calls enableUi when it finishes.
		setStrings();
		updateCourseListIfNeeded();
		updateCourseForNewLanguage();
		dashboardCenterFragment.refreshDashboard();
	}

	@UiThread
	@Override
	public void onStartChangingLanguage() {
		// The overlay covers the screen during the switch, and changingLanguage blocks the back
		// button until onFinishChangingLanguage runs.
		languageChangeOverlay.setVisibility(View.VISIBLE);
		changingLanguage = true;
	}

	@UiThread
	@Override
	public void onFinishChangingLanguage() {
		languageChangeOverlay.setVisibility(View.GONE);
		changingLanguage = false;
	}

	@Background
	void updateCourseForNewLanguage() {
		courseUiProxy.activeUserCourseUpdate();
		enableUi();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@UiThread
	void showLoadingCourseUi() {
		// Hides both content panels and the cog, and resets the loading container to full opacity,
		// because enableUi and the failure path fade it to zero.
		unitView.setVisibility(View.INVISIBLE);
		mainPanel.setVisibility(View.INVISIBLE);

		cogButton.setAlpha(0);
 		loadingContainer.setAlpha(1);
		loadingContainer.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.VISIBLE);

	}

	@Background
	void prepareDashboardOnResume() {
		EFLogger.d(TAG, "prepareDashboardOnResume");
		try {		
			// The checks run in order: app resume actions, then session resume actions, then
			// online status. A false from either of the first two stops here without calling
			// enableUi, while being offline still enables the UI with the stored course.
			if (LifecycleActions.performAppResumeActions(this)) {
				if (LifecycleActions.performSessionResumeActions(this)) {
					if(ServiceProvider.getConnectivityService().isAppOnline()) {
						// An updated enrollment needs a full session resync and a new level
						// fragment; otherwise only a course update is done, and only if one is
						// due.
						if (ServiceProvider.getLoginService().isEnrollmentUpdated()) {

							EFLogger.d(TAG, "Enrollment Updated");

							// Skipped if the activity was paused while the checks ran; enableUi is
							// still queued below.
							if (resumed) {

								// An open unit panel is closed before the loading screen takes its
								// place.
								if (unitFragmentShown && unitView.getVisibility()==View.VISIBLE) {
									hideUnitFragment();
									unitFragmentShown = false;
								}
								
								showLoadingCourseUi();

								// A blocking call on this background thread; the course list is
								// refreshed whatever the result.
								ResultCode res = ServiceProvider.getLoginService()
										.syncUserSession();

								updateCourseListIfNeeded();
								
								// On failure, an alert appears only if no other alert is showing,
								// the loading screen fades, and the default views return. On
								// success, the level fragment is rebuilt first, and enableUi,
								// queued after it, reveals the result.
								if (res != ResultCode.OK) {

									if (!AlertDialogFactory.getIntance().isAlertShowing()) {
										String title = languageService.get(Str.LAN_GENERAL_ERROR);
										String message = languageService.get(Str.LAN_LOGIN_TRY_LATER);
										showAlert(title, message);
									}
									// This method runs in the background, so the fade starts on the UI thread.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											loadingContainer.animate().alpha(0).setListener(
													loadingFadeOutListener);
										}
									});
									showDefaultViewsAnimated();
								} else {
									prepareDashboardWithNewCourse();
								}
							}
							enableUi();
						} else {

							if (LifecycleActions.checkUserCourseUpdate()) {
								courseUiProxy.activeUserCourseUpdate();
							}
							enableUi();
						}
					} else {
						enableUi();						
					}
				} 
			} 
		} catch (RuntimeException e) {
			EFLogger.e(TAG, DebugReport.getDebugReport(e));
			closeOnUnexpectedError();
			throw e;
		}

	}

	@UiThread
	void prepareDashboardWithNewCourse() {
		EFLogger.d(TAG, "prepareDashboardWithNewCourse");

		// The adapter is refreshed before any fragment is created, so the new level fragment reads
		// the new course.
		courseUiProxy.refreshAdapter();
		unitView.setVisibility(View.INVISIBLE);

		if (levelFragment == null) {

			levelFragment = (LevelFragment_) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container);

			if (levelFragment == null) {
				levelFragment = new LevelFragment_();
				levelFragment.setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction()
						.add(R.id.fragment_container, levelFragment)
						.commitAllowingStateLoss();

			}
		} else {

			// The existing fragment is not reused: its nested fragment is removed and a fresh
			// instance replaces it. commitAllowingStateLoss lets the transaction proceed even if
			// the activity state was already saved.
			levelFragment.removeNestedFragment();

			LevelFragment_ f = new LevelFragment_();
			f.setArguments(getIntent().getExtras());

			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, f)
					.commitAllowingStateLoss();

			levelFragment = f;

		}
	}

	@UiThread
	void closeOnUnexpectedError() {
		EFLogger.d(TAG, "closeOnUnexpectedError");
		String title = languageService.get(Str.LAN_GENERAL_ERROR);
		String message = languageService.get(Str.LAN_LOGIN_TRY_LATER);
		// The dialog cannot be cancelled, so its button, whose listener logs the user out, is the
		// only way out.
		Dialog d = AlertDialogFactory.getIntance().createAlert(this, title, message, new LogoutClickListener(this), null);
		d.setCancelable(false);
		d.show();
	}

	@UiThread
	void enableUi() {
		EFLogger.d(TAG, "enableUi");

		// Without an active level, no fragments or views are set up here and the loading screen
		// stays.
		if (courseUiProxy.getActiveLevel() != null) {

			if (levelFragment == null) {
				unitView.setVisibility(View.INVISIBLE);
				// Looking up the container first reuses a fragment the manager restored after
				// recreation, instead of adding a second one.
				levelFragment = (LevelFragment_) getSupportFragmentManager()
						.findFragmentById(R.id.fragment_container);

				if (levelFragment == null) {
					levelFragment = new LevelFragment_();
					levelFragment.setArguments(getIntent().getExtras());
					getSupportFragmentManager().beginTransaction()
							.add(R.id.fragment_container, levelFragment)
							.commitAllowingStateLoss();
				}
			}
						
			if(settingsFragment==null) {
					// Same lookup-then-add pattern as the level fragment, this time for the
					// settings container.
					settingsFragment = (SettingsFragment_)getSupportFragmentManager().findFragmentById(R.id.settingsFragmentContainer);
					if(settingsFragment==null) {
						settingsFragment = new SettingsFragment_();
						settingsFragment.setArguments(getIntent().getExtras());
						getSupportFragmentManager().beginTransaction()
								.add(R.id.settingsFragmentContainer, settingsFragment)
								.commitAllowingStateLoss();
					}
			}
			updateCourseDesc();

			loadingContainer.animate().alpha(0).setListener(loadingFadeOutListener);
			
			
			// Restores whichever view was in front: the unit panel if its flag is set, otherwise
			// the main panel.
			if (unitFragmentShown) {
				showUnitFragment();
			} else {
				showDefaultViewsAnimated();
			}

			updateCourseSelector();

		}

		if (!Boolean.valueOf(false)) {
			if ("englishtown".equalsIgnoreCase("englishtown")) {
				logoView.setImageResource(R.drawable.logo_englishtown_pure);
				logoView.setVisibility(View.VISIBLE);
			} else {
				logoView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@UiThread
	void updateCourseDesc() {
		// Needs an active unit and an active lesson; the lesson image URL is passed on as a
		// string.
		String unit = courseUiProxy.getActiveUnit().getSubtitle();
		dashboardCenterFragment.setUnitText(unit);
		dashboardCenterFragment.setContinueButtonImage(courseUiProxy.getActiveLesson().getImageUrl().toExternalForm());
		dashboardCenterFragment.refreshDashboard();
	}
	
	@UiThread
	void hideLoadingProgress() {
		loadingContainer.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}

	@UiThread
	void showDefaultViewsAnimated() {
		// isShown is false if the panel or any ancestor is not visible. When the panel is already
		// up, this call does nothing, and unitFragmentShown is left unchanged.
		if (!mainPanel.isShown()) {
			mainPanel.setVisibility(View.VISIBLE);
			mainPanel.setAlpha(0);
			mainPanel.animate().alpha(1);
			cogButton.animate().alpha(1);
			cogButton.setVisibility(View.VISIBLE);
			unitFragmentShown = false;
			showControlPanel();
		}
	}

	/** Overrides **/

	public void onClosePressed(View v) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		// A language or level change blocks back entirely. Otherwise the unit panel, settings and
		// booking view are closed in that order of priority, and only when none is open does back
		// exit the app.
		if (changingLanguage) {
			return;
		}

		if (unitFragmentShown) {
			// If the unit flag is set but the panel is not visible, this activity is finished
			// instead.
			if (unitView.getVisibility() == View.VISIBLE) {
				hideUnitFragment();
				showDefaultViewsAnimated();
			} else {
				finish();
			}
		} else if (settingsShown) {
			hideSettings();
		} else if (bookPLShown) {
			hideBookPLView();
		} else {
			DashboardActivity.exitApp();
			super.onBackPressed();
		}

	}

	/** End **/

	/** Callbacks **/

	// Unit
	@Override
	public void onUnitFragmentAppear() {
		showUnitFragment();
	}

	// BOOK PL
	@Override
	public void onBookPL() {
		showBookPLView();
	}

	/** Step **/
	void startStep(LessonItem lesson, StepItem step) {
		// Activates the first unit whose lessons include the given lesson. If none matches,
		// nothing is activated, but the step activity still starts.
		for (UnitItem unit : courseUiProxy.getActiveLevel().getUnits()) {
			if (unit.getLessons().contains(lesson)) {
				courseUiProxy.activate(unit, lesson, step);
				break;
			}
		}
		// Queues the media of the chosen unit first; the download runs off the UI thread.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				courseUiProxy.syncMediaForUnitAndNextNow();
			}
		});
		startActivity(new Intent(this, StepActivity_.class));
		overridePendingTransition(R.anim.show_step_animation, R.anim.hold);
	}

	// A passed unit before the level's beginning unit stays locked; the user is only told so.
	void unlockCompletedUnit(UnitItem unit) {
		showAlert(languageService.get(Str.LAN_PASSED_AND_LOCKED), languageService.get(Str.LAN_PASSED_AND_LOCKED_INFO));
	}
	
	/** Animations and Actions **/

	private void showUnitFragment() {
		// The flag guard stops repeated appearance callbacks from restarting the slide. The panel
		// starts one full height below its place and slides to zero while the main panel fades
		// out.
		if(!unitFragmentShown) {
			mainPanel.animate().alpha(0).setListener(mainPanelHideListener);
			unitView.setTranslationY(unitView.getHeight());
			unitView.setVisibility(View.VISIBLE);
			unitView.setAlpha(1);
			unitView.animate().setListener(unitSlideInListener).translationY(0);
			cogButton.setAlpha(0);
			cogButton.setVisibility(View.GONE);
			// Hiding the control panel also closes the course list if it is open.
			hideControlPanel();
			unitFragmentShown = true;
		}
	}

	@UiThread
	void hideUnitFragment() {
		getWindow().setBackgroundDrawableResource(R.drawable.appBackground);
		// Slides the panel down by its own height. The flag is not cleared here;
		// prepareDashboardOnResume clears it directly, and onBackPressed clears it through
		// showDefaultViewsAnimated.
		unitView.animate().translationY(unitView.getHeight()).setListener(unitSlideOutListener);
		levelFragment.notifyWillBeHidden();
		updateCourseDesc();
	}

	@UiThread
	public void showBookPLView() {
		if(!bookPLShown) {
			bookPLView.setVisibility(View.VISIBLE);
			bookPLView.setTranslationY(bookPLView.getHeight());
			bookPLView.setAlpha(1);
			// Setting null replaces the DashboardRefreshListener that hideBookPLView leaves on
			// this view's animator; otherwise that listener would also fire when this slide-in
			// ends.
			bookPLView.animate().translationY(0).setListener(null);
			bookPLShown = true;
			bookPLFragment.reloadView();
		}
	}

	@UiThread
	public void hideBookPLView() {
		getWindow().setBackgroundDrawableResource(R.drawable.appBackground);
		// The flag is cleared at once, so the next back press moves past this view even while it
		// is still sliding.
		bookPLView.animate().translationY(bookPLView.getHeight()).setListener(new DashboardRefreshListener(this));
		bookPLShown = false;
	}
		
	@Click
	final void onSettingsClick() {
		
		// An open course list takes priority: the first tap only closes it.
		if (courseListShown) {
			hideCourseList();
		} else if (settingsPanel.getVisibility() != View.VISIBLE) {
			settingsFragment.refreshUserInfo();			
			// The panel and the content both move by settingsWidth over the same time. With a 300
			// px width, the panel goes from 300 to 0 while the content goes from 0 to -300, so
			// they move as one.
			settingsPanel.setTranslationX(settingsWidth);
			settingsPanel.setVisibility(View.VISIBLE);
			// While settings are open, the cog turns -45 degrees and shows the contrast image;
			// hideSettings rotates it back to 0.
			cogButton.animate().rotation(-45).setDuration(SHOW_ANIMATION_TIME);
			cogButton.setImageResource(R.drawable.set_cog_contrast);
			settingsPanel.animate().translationX(0).setListener(settingsSlideInListener).setDuration(SHOW_ANIMATION_TIME);
			contentView.animate().translationX(-settingsWidth).setDuration(SHOW_ANIMATION_TIME);

			settingsShown = true;
			hideCourseList();
		} else {
			hideSettings();
		}
	}
	
	@Touch
	final void onSettingsTouch(MotionEvent e) {
		// Only ACTION_DOWN is handled, so one touch closes the panel once rather than on every
		// move event.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			hideSettings();
		}
	}

	@Touch
	final void onCourseListTouch(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			hideCourseList();
		}
	}

	/**
	 * Reverses onSettingsClick using the animator's default duration; the overlay is removed at
	 * once instead of fading out.
	 */
	private void hideSettings() {
		hideOverlay();
		cogButton.animate().rotation(0);
		settingsPanel.animate().translationX(settingsWidth).setListener(settingsSlideOutListener);
		contentView.animate().translationX(0);
		settingsShown = false;
	}

	/** End **/

	/** LevelFragment Callbacks **/
	@Override
	public void onLevelWillChange() {
		// Reuses the language-change flag so back presses are ignored until changeLevel finishes.
		changingLanguage = true;
		levelFragment.showLoadingCover();
	}

	@Override
	public void onLevelChangeHasConfirmed(int newLevelIndex) {
		changeLevel(newLevelIndex);
	}

	@Background
	void changeLevel(int newLevelIndex) {
		// A course update is tried only when online and when one is due. Unexpected errors end in
		// the logout dialog and are rethrown, as in prepareDashboardOnResume.
		try {
			if (ServiceProvider.getConnectivityService().isAppOnline()) {
				if (LifecycleActions.checkUserCourseUpdate()) {
					courseUiProxy.activeUserCourseUpdate();				
				}
			}
		} catch  (RuntimeException e) {
			EFLogger.e(TAG, DebugReport.getDebugReport(e));
			closeOnUnexpectedError();
			throw e;
		}
		
		CourseUiAdapter.ActionResponse res = courseUiProxy
				.activateLevelByIndex(newLevelIndex);

		if (res.isOk()) {
			updateCourseDesc();
			levelFragment.notifyLevelDataChanged(newLevelIndex);
			// The 2000 ms sleep runs on the background thread, so the new level stays visible
			// before the navigation hides without blocking the main thread.
			SystemClock.sleep(2000);
			levelFragment.hideLevelNavigation();
		} else {
			levelFragment.hideLevelNavigation();
			// Being offline gets its own message, access denied shows nothing, and any other
			// failure shows the general error.
			if (res == ActionResponse.FAILED_NOT_ONLINE) {
				String title = languageService
						.get(Str.LAN_YOU_ARE_OFFLINE);
				String message = languageService
						.get(Str.LAN_LOGIN_TRY_LATER);
				showAlert(title, message);
			} else if (res == ActionResponse.ACCESS_DENIED) {
				// no alert when access is denied
			} else {
				String title = languageService.get(Str.LAN_GENERAL_ERROR);
				String message = languageService.get(Str.LAN_LOGIN_TRY_LATER);
				showAlert(title, message);
			}

		}
		changingLanguage = false;
	}

	@UiThread
	void showAlert(String title, String message) {
		// Shows a new alert on every call; unlike the resume path, it does not check whether
		// another alert is already showing.
		Dialog d = AlertDialogFactory.getIntance().createAlert(this,
				title, message);
		d.show();
	}

	/** /LevelFragment Callbacks **/

	@Override
	public void onSettingsDismiss() {
		hideSettings();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop for analytics activity tracking.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	@UiThread
	void updateCourseSelector() {

		UserStorageReader reader = ServiceProvider.getLoginService().getStudySession().getUserStorageReader();
		
		String selectedCourseName = reader.getActiveCourse().getCourseName();
		
		courseNameView.setText(selectedCourseName);
		
		List<EnrollableCourse> courses = reader.getSupportedEnrollableCourseList();

		// The list is rebuilt while hidden; showCourseList makes it visible.
		courseListView.setVisibility(View.INVISIBLE);
		courseListView.setAdapter(new DashboardCourseAdapter(this, this.getBaseContext(), R.layout.dashboard_course_menu_item, R.id.textViewCourseItem, courses));

		courseList = courses;
		
		courseSelectorView.setVisibility(View.VISIBLE);

		// The arrow and tap-to-open appear only with more than one course. With a single course,
		// the selector shows just the name and ignores taps.
		if(courses.size()>1) {
			courseArrowView.setVisibility(View.VISIBLE);
			courseSelectorLayout.setClickable(true);
		} else {
			courseArrowView.setVisibility(View.INVISIBLE);
			courseSelectorLayout.setClickable(false);
		}
	}
	
	@UiThread
	void updateCourseListIfNeeded() {
		List<EnrollableCourse> courses = ServiceProvider.getLoginService().getStudySession().getUserStorageReader().getSupportedEnrollableCourseList();
		
		// The adapter is rebuilt only when the list differs, by equals, from the last one shown.
		// The first call, with courseList still null, always builds it.
		if(courseList==null || !courseList.equals(courses)) {
			courseListView.setAdapter(new DashboardCourseAdapter(this, this.getBaseContext(), R.layout.dashboard_course_menu_item, R.id.textViewCourseItem, courses));
			courseList = courses;
		}
	}
			
	@Click
	final void onCourseListToggleClick() {
		if (courseListShown) {
			hideCourseList();
		} else {
			updateCourseListIfNeeded();
			showCourseList();
		}
		// Opening or closing the course list also closes settings if they are open.
		if(settingsShown)
			hideSettings();
	}

	void showOverlay() {
		overlayView.setVisibility(View.VISIBLE);
		overlayView.animate().alpha(1);
	}
	
	final void hideOverlay() {
		// Hides at once and resets alpha to 0, so the next showOverlay fades in from transparent.
		overlayView.setVisibility(View.INVISIBLE);
		overlayView.setAlpha(0f);
	}
	
	private List<EnrollableCourse> courseList;

	@UiThread
	void hideCourseList() {
		// Slides the list back by animating its translation toward the selector's Y and turns the
		// arrow back to 0, both in SHOW_ANIMATION_TIME ms; the touch overlay is removed at once.
		courseListView.animate().translationY(courseSelectorLayout.getY()).setDuration(SHOW_ANIMATION_TIME);
		courseListBackdrop.animate().alpha(0).setDuration(SHOW_ANIMATION_TIME);
		courseArrowView.animate().rotation(0).setDuration(SHOW_ANIMATION_TIME);
		courseSelectorView.setVisibility(View.VISIBLE);
		courseListShown = false;
		courseListOverlay.setVisibility(View.INVISIBLE);
		courseListOverlay.setAlpha(0f);
	}
	
	@UiThread
	void showCourseList() {
		courseListView.setVisibility(View.VISIBLE);
		// Places the list at the selector's Y, then slides it up by its own height so it opens
		// above the selector, while the arrow turns 45 degrees.
		courseListView.setY(courseSelectorLayout.getY());
		courseListView.animate().translationYBy(-courseListView.getHeight()).setDuration(SHOW_ANIMATION_TIME);
		courseArrowView.animate().rotation(45).setDuration(SHOW_ANIMATION_TIME);
		courseListBackdrop.animate().alpha(1).setDuration(SHOW_ANIMATION_TIME);
		courseSelectorView.setVisibility(View.INVISIBLE);
		courseListShown = true;
		
		courseListOverlay.setVisibility(View.VISIBLE);
		courseListOverlay.animate().alpha(1);
	}
	
	@UiThread
	void hideControlPanel() {
		controlPanel.setVisibility(View.INVISIBLE);
		if(courseListShown)
			hideCourseList();
	}
	
	@UiThread 
	void showControlPanel() {
		controlPanel.setVisibility(View.VISIBLE);
	}
	
	@ItemClick(R.id.courseSelectorContainer)
	final void onCourseItemClick(int position) {
		UserStorageReader courseReader = ServiceProvider.getLoginService().getStudySession().getUserStorageReader();
		hideCourseList();
		final EnrollableCourse selectedCourse = (EnrollableCourse) courseListView.getItemAtPosition(position);
		// Picking the course that is already active does nothing.
		if(!selectedCourse.getGroupCode().equals(courseReader.getActiveCourse().getCourseTypeCode())) {

			Enrollment currentEnrollment = courseReader.getSchoolContext().getCurrentEnrollment().get();
			int forbiddenToChangeLevelNo = ServiceProvider.getAppStorage().getSettings().getMinimumLevelNo();
			// The GE course type below the minimum level from app settings blocks the change. With
			// a minimum of 3, an enrollment at level 2 gets the change-course alert, while level 3
			// goes on.
			if(currentEnrollment.getCourseEntityId().getCourseTypeCode().equals("GE") &&
					currentEnrollment.getLevelEntityId().getLevelNo()<forbiddenToChangeLevelNo) {
				showAlert(languageService.get(Str.LAN_CHANGE_COURSE_TITLE), languageService.get(Str.LAN_CHANGE_COURSE_MESSAGE));
			} else {
				// Checked only after the level rule: when offline, an alert is shown and no
				// enrollment task starts.
				if(!ServiceProvider.getConnectivityService().isAppOnline()) {
					showAlert(languageService.get(Str.LAN_POPUP_DEFAULT_TITLE), languageService.get(Str.LAN_YOU_ARE_OFFLINE));
					return;
				}
				// Enrollment runs on the shared AsyncTask executor, so the click handler returns
				// at once.
				Runnable runEnrollCourseTask = new EnrollCourseTask(this, selectedCourse);
				AsyncTask.execute(runEnrollCourseTask);				
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back while the course list is open is consumed here, before onBackPressed, so it only
		// closes the list.
		if (keyCode == KeyEvent.KEYCODE_BACK && courseListShown) {
			hideCourseList();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A static class holding an explicit activity reference; onResume and onPause register and
	 * unregister it on the bus.
	 */
	public static class FailureSubscriber {

		private DashboardActivity activity;
		public FailureSubscriber(DashboardActivity dashboardActivity) {
			activity = dashboardActivity;
		}

		@Subscribe
		public void onAccessFailure(AccessFailure failure) {
			// Any AccessFailure event logs the current user out with the localized log-out
			// message.
			LogoutUtils.logoutCurrentUser(activity, activity.languageService.get(Str.LAN_LOG_OUT_MESSAGE));
		}
	}
}
