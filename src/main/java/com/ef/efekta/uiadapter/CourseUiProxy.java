/*
 * Holds one lazily created, process-wide proxy that forwards each CourseUiAdapter call to the
 * adapter taken from CourseUiAdapterHolder, fetching it on first use. clearCurrentAdapterForLogout
 * resets the holder and marks the proxy as logged out, and prepareAdapterAfterLogin or
 * refreshAdapter later fetch an adapter again and clear the mark. While the proxy is logged out,
 * the forwarding methods keep calling the adapter cached before the reset and only log an error.
 * addUnitUpdateListener is the only forwarder that refuses the call in that state.
 */
package com.ef.efekta.uiadapter;

import com.ef.efekta.util.EFLogger;
import com.google.common.base.Preconditions;

import java.util.List;

public class CourseUiProxy implements CourseUiAdapter {

	private final static String TAG = CourseUiProxy.class.getSimpleName();
	/**
	 * Volatile, so the double-checked lock in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile CourseUiProxy instance = null;
	private CourseUiAdapter adapter;
	private CourseUiAdapter.CourseType courseType;
	/**
	 * Set by clearCurrentAdapterForLogout and cleared by refreshAdapter and
	 * prepareAdapterAfterLogin. ensureAdapter only logs it, and addUnitUpdateListener refuses to
	 * register while it is set.
	 */
	private boolean loggedOut = false;

	private CourseUiProxy() {
	}

	/**
	 * The unlocked null check skips the lock once the instance exists. The second check inside the
	 * lock stops two threads that both saw null from each building an instance. Every call then
	 * logs the current login state.
	 */
	public static CourseUiProxy getInstance() {
		if (instance == null) {
			synchronized (CourseUiProxy.class) {
				if (instance == null) {
					instance = new CourseUiProxy();
				}
			}
		}

		if (instance.loggedOut) {
			EFLogger.i(TAG, "Logout");
		} else {
			EFLogger.i(TAG, "Login");
		}

		return instance;
	}

	/**
	 * Fetches an adapter from the holder only when none is cached and records its course type as
	 * the baseline for logCourseTypeChange. The field is assigned before checkNotNull, so if the
	 * holder yields null a NullPointerException is thrown, the field stays null and the next call
	 * tries again.
	 */
	synchronized private void ensureAdapter() {
		if (adapter == null) {
			this.adapter = CourseUiAdapterHolder.getInstance();
			Preconditions.checkNotNull(adapter);
			courseType = adapter.getCourseType();
		}

		if (loggedOut) {
			EFLogger.e(TAG, "in logout state!");
		}
	}

	/**
	 * Only logs and tracks the type. Example: stored GE and new SPIN logs "from GE to SPIN" and
	 * stores SPIN; stored GE and new GE logs "no change". When the stored type is null the new
	 * type is logged but not stored, so a later call takes the null branch again.
	 */
	private void logCourseTypeChange(CourseUiAdapter courseAdapter) {

		CourseUiAdapter.CourseType newType = courseAdapter.getCourseType();

		if (this.courseType == null) {
			EFLogger.i(TAG, "change CourseType to " + newType.toString());
		} else if (newType == this.courseType) {
			EFLogger.i(TAG,
					"no change for CourseType " + this.courseType.toString());
		} else {
			EFLogger.i(TAG, "change CourseType from "
					+ this.courseType.toString() + " to " + newType.toString());
			this.courseType = newType;
		}

	}

	/**
	 * Resets the holder before asking it for an adapter, then replaces the cached adapter and
	 * leaves the logged-out state.
	 */
	public synchronized void refreshAdapter() {
		EFLogger.i(TAG, "refreshAdapter");
		CourseUiAdapterHolder.reset();

		this.adapter = CourseUiAdapterHolder.getInstance();
		Preconditions.checkNotNull(adapter);

		logCourseTypeChange(adapter);

		loggedOut = false;
	}

	/**
	 * Only resets the holder and sets the flag. The cached adapter field keeps its reference, so
	 * forwarding calls made before the next login hook still reach that adapter.
	 */
	public synchronized void clearCurrentAdapterForLogout() {
		EFLogger.i(TAG, "clearCurrentAdapterForLogout");
		CourseUiAdapterHolder.reset();
		loggedOut = true;
	}

	// promote logout state to login done
	public synchronized void prepareAdapterAfterLogin() {
		// Unlike refreshAdapter, this does not reset the holder here. It relies on the reset done
		// by clearCurrentAdapterForLogout.
		EFLogger.i(TAG, "prepareAdapterAfterLogin");

		this.adapter = CourseUiAdapterHolder.getInstance();
		Preconditions.checkNotNull(adapter);

		logCourseTypeChange(adapter);

		loggedOut = false;
	}

	@Override
	public void addUnitUpdateListener(UnitUpdateListener unitUpdateListener) {
		// ensureAdapter runs first so a proxy used before any login hook still gets an adapter.
		// While logged out, the listener is dropped with an error log instead of being registered.
		ensureAdapter();
		if (loggedOut) {
			EFLogger.e(TAG, "Error! addUnitUpdateListener in logout state");
		} else {
			adapter.addUnitUpdateListener(unitUpdateListener);
		}
	}

	@Override
	public void removeUnitUpdateListener(UnitUpdateListener unitUpdateListener) {
		// Removal is forwarded even while logged out, so a listener registered before logout can
		// still be detached from the adapter it was added to.
		ensureAdapter();
		adapter.removeUnitUpdateListener(unitUpdateListener);
	}

	@Override
	public CourseItem getCourseInfo() {
		ensureAdapter();
		// This and every forwarder below use the same pattern: ensureAdapter, then delegate
		// unchanged, so return values and exceptions come straight from the held adapter. The
		// delegate call itself runs outside the proxy's lock.
		return adapter.getCourseInfo();
	}

	@Override
	public CourseType getCourseType() {
		ensureAdapter();
		return adapter.getCourseType();
	}

	@Override
	public String getChangeLevelLabelText() {
		ensureAdapter();
		return adapter.getChangeLevelLabelText();
	}

	@Override
	public String getHideLevelLabelText() {
		ensureAdapter();
		return adapter.getHideLevelLabelText();
	}

	@Override
	public String getRecommendFinishInOrderString() {
		ensureAdapter();
		return adapter.getRecommendFinishInOrderString();
	}

	@Override
	public String getSureChangeLevelString(){
		ensureAdapter();
		return adapter.getSureChangeLevelString();
	}

	@Override
	public List<LevelItemIdentifier> getLevelList() {
		ensureAdapter();
		return adapter.getLevelList();
	}

	@Override
	public LevelItem getActiveLevel() {
		ensureAdapter();
		return adapter.getActiveLevel();
	}

	@Override
	public ActionResponse activateLevelByIndex(int index) {
		ensureAdapter();
		return adapter.activateLevelByIndex(index);
	}

	@Override
	public void activeUserCourseUpdate() {
		ensureAdapter();
		adapter.activeUserCourseUpdate();
	}

	@Override
	public int getActiveLevelIndex() {
		ensureAdapter();
		return adapter.getActiveLevelIndex();
	}

	@Override
	public int getActiveUnitIndex() {
		ensureAdapter();
		return adapter.getActiveUnitIndex();
	}

	@Override
	public UnitItem getActiveUnit() {
		ensureAdapter();
		return adapter.getActiveUnit();
	}

	@Override
	public LessonItem getActiveLesson() {
		ensureAdapter();
		return adapter.getActiveLesson();
	}

	@Override
	public StepItem getActiveStep() {
		ensureAdapter();
		return adapter.getActiveStep();
	}

    @Override
    public String getExtraLogo() {
		ensureAdapter();
		return adapter.getExtraLogo();
	}

	@Override
	public void activate(UnitItem unit, LessonItem lesson, StepItem step) {
		ensureAdapter();
		adapter.activate(unit, lesson, step);
	}

	@Override
	public void syncMediaForUnitAndNextNow() {
		ensureAdapter();
		adapter.syncMediaForUnitAndNextNow();
	}

	@Override
	public boolean isLessonMediaAvailable(LessonItem lessonItem) {
		ensureAdapter();
		return adapter.isLessonMediaAvailable(lessonItem);
	}

	@Override
	public boolean isLevelContentAvailable(LevelItem levelItem) {
		ensureAdapter();
		return adapter.isLevelContentAvailable(levelItem);
	}

    @Override
    public boolean isLevelPassNotificationEnabled() {
        ensureAdapter();
        return adapter.isLevelPassNotificationEnabled();
    }

	@Override
	public void stop() {
		// Forwards only. The proxy keeps its reference and still forwards later calls to the same
		// adapter.
		ensureAdapter();
		adapter.stop();
	}

}
