/*
 * Builds the UI view of the active course from study session services: identifiers for all levels
 * and, for the current level, a tree of unit, lesson and step items with lock, pass and progress
 * states taken from scores. The active level, unit, lesson and step are kept as indexes into the
 * current level. The constructor and activeUserCourseUpdate derive them from the current
 * enrollment, activate sets them from chosen items, and activateLevelByIndex resets them after a
 * level change. unitItemsById lets updateUnitItem refresh item states in place and announce
 * passes. Subclasses supply level names and unit titles.
 */
package com.ef.efekta.uiadapter;

import android.util.Pair;

import com.ef.efekta.model.ActivityRef;
import com.ef.efekta.model.Course;
import com.ef.efekta.model.Lesson;
import com.ef.efekta.model.LessonRef;
import com.ef.efekta.model.Level;
import com.ef.efekta.model.LevelDescription;
import com.ef.efekta.model.Step;
import com.ef.efekta.model.StepRef;
import com.ef.efekta.model.Unit;
import com.ef.efekta.model.UnitRef;
import com.ef.efekta.model.scoring.LessonResult;
import com.ef.efekta.model.scoring.StepResult;
import com.ef.efekta.model.scoring.UnitResult;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ScorePullService;
import com.ef.efekta.services.ScoreService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.services.StudySession;
import com.ef.efekta.services.StudySessionResponse;
import com.ef.efekta.services.storage.UserStorageReader;
import com.ef.efekta.services.sync.SyncService;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.util.RemotePathResolver;
import com.squareup.otto.Bus;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.google.common.base.Preconditions.checkState;

public abstract class DefaultUiAdapter extends AbstractCourseUiAdapter {
    private static final Logger LOG = LoggerFactory.getLogger(DefaultUiAdapter.class);

    private final static String TAG = DefaultUiAdapter.class.getSimpleName();

    private final Bus bus;
    /**
     * Registered with the bus at the end of the constructor and unregistered by stop. The same
     * object is used for both calls so the bus can match them.
     */
    private final Object busSubscriber = new CourseUiAdapterHolder(this);

    private StudySession studySession;
    ScoreService scoreService;
    private UserStorageReader userStorageReader;
    protected LanguageService strings;
    private SyncService syncService;

    private Course course;
    private Level currentLevel;
    /**
     * Keyed by unit raw id. rebuildActiveLevel replaces it with a new map each time, so items from
     * an earlier build are no longer in it.
     */
    HashMap<String, Pair<Unit, UnitItem>> unitItemsById;
    private final CourseItem courseItem;
    private ArrayList<LevelItemIdentifier> levelItemIdentifiers;
    LevelItem activeLevel;
    private final ScorePullService scorePullService;

	/**
	 * levelIndex indexes course.getLevels(), unitIndex indexes currentLevel.getUnits(), and
	 * lessonIndex and stepIndex index the active unit's lessons and the active lesson's steps.
	 * getActiveUnit, getActiveLesson and getActiveStep apply the same indexes to the item lists,
	 * which rebuildActiveLevel builds in model order.
	 */
	private int levelIndex;
    private int unitIndex;
    private int lessonIndex;
    private int stepIndex;
    /**
     * The number of the unit where the current level begins. Units numbered below it are shown
     * passed, and isUnitlocked locks them. updateBeginningUnitNo sets it to 1 when the beginning
     * unit is not found.
     */
    private int beginningUnitNo;

    public DefaultUiAdapter(){
        studySession = ServiceProvider.getLoginService().getStudySession();
        // Every service below comes from the session, so construction fails with
        // IllegalStateException when the login service has no study session.
        checkState(studySession != null);

        scoreService = studySession.getScoreService();
        userStorageReader = studySession.getUserStorageReader();
        strings = ServiceProvider.getLanguageService();
        syncService = ServiceProvider.getSyncService();
        scorePullService = studySession.getScorePullService();

        bus = ServiceProvider.getBus();

        course = userStorageReader.getActiveCourse();

        courseItem = new CourseItem(course.getId(), course.getCourseName(),"");

        LevelDescription[] levelDescriptions = course.getLevels();
        levelItemIdentifiers = new ArrayList<>(levelDescriptions.length);

        for (LevelDescription levelDescription : levelDescriptions) {
            // A level whose beginning unit id is "unit!0" is treated as a trial level. It is
            // locked in the level list, and every unit in it is shown as locked and passed.
            boolean locked =
                    "unit!0".equals(levelDescription.getBeginningUnitId());
            EFLogger.d(TAG, "level " + levelDescription.getLevelId() +
                    " locked = " + locked);
            levelItemIdentifiers.add(new LevelItemIdentifier(
                    levelDescription.getLevelId(), getLevelName(levelDescription), locked));
        }

		currentLevel = course.getCurrentLevel();
        levelIndex = course.getLevelIndex(currentLevel.getId(), 0);
		// The active unit and lesson come from the current enrollment, and stepIndex keeps its
		// default of 0.
		unitIndex = currentLevel.getUnitIndex(userStorageReader.getSchoolContext().getCurrentEnrollment().get().getUnitId(), 0);
		lessonIndex = currentLevel.getUnits()[unitIndex].get().getLessonIndex(
				userStorageReader.getSchoolContext().getCurrentEnrollment().get().getLessonId(),
                0);

        // The order matters. beginningUnitNo must be set before rebuildActiveLevel, because the
        // lock and pass rules read it. Registering with the bus comes last, so no bus event
        // reaches a half-built adapter.
        updateBeginningUnitNo();

		rebuildActiveLevel();
        bus.register(busSubscriber);
    }

    // Refreshes the states of an existing unit item and its lessons and steps from the latest scores.
    static void updateUnitItem(DefaultUiAdapter adapter, Unit unit, UnitItem prevUnitItem, UnitItem unitItem,
                               boolean notifyPass) {
        // prevUnitItem is passed to isUnitlocked as the predecessor, and the same lock and pass
        // rules as in the full rebuild are applied.
        UnitResult unitResult = adapter.scoreService.getUnitResult(unit);
        // The same rules as rebuildActiveLevel: a trial level is locked and passed, and units
        // before the beginning unit are passed.
        boolean isTryLevel = "unit!0".equals(adapter.course.getLevels()[adapter.levelIndex].getBeginningUnitId());
        boolean locked = adapter.isUnitlocked(unit, unitResult, prevUnitItem) || isTryLevel;
        boolean passed = unitResult.isPassed() || unit.getUnitNo() < adapter.beginningUnitNo || isTryLevel;
        List<LessonItem> lessonItems = unitItem.getLessons();

        // Lessons, lesson results and steps are matched to items by position. The item tree must
        // therefore have the same shape as the unit, or get() throws IndexOutOfBoundsException.
        int lessonIndex = 0;
        for (LessonRef lessonRef : unit.getLessons()) {
            Lesson lesson = lessonRef.get();
            LessonResult lessonResult = unitResult.getLessonResults().get(lessonIndex);
            List<StepItem> stepItems = lessonItems.get(lessonIndex).getSteps();

            int stepCount = lesson.getSteps().length;
            for (int stepIndex = 0; stepIndex < stepCount; stepIndex++) {
                StepItem.StepState stepState = getStepState(lessonResult, stepIndex);
                String stepStateString = adapter.getStepStateLabel(stepState);
                StepItem stepItem = stepItems.get(stepIndex);
                stepItem.setStepState(stepState);
                stepItem.setActionLabel(stepStateString);
            }

            lessonItems.get(lessonIndex).setPassed(lessonResult.isPassed());
            lessonItems.get(lessonIndex).setPassedPercentage(lessonResult.getValue());
            lessonIndex++;
        }

        // The item's passed flag is read before setPassed overwrites it, so the pass is announced
        // only on the change. Moving this check below the setters would suppress it. It tests the
        // scored result, so a unit whose item was already shown passed (trial level or below the
        // beginning unit) is never announced.
        if (notifyPass && !unitItem.isPassed() && unitResult.isPassed()) {
            adapter.notifyUnitPassListeners(unitItem);
        }
        unitItem.setPassed(passed);
        unitItem.setLocked(locked);
        unitItem.setPercentagePassed(unitResult.getValue());
    }
    
    /**
     * Maps a step's result, looked up by position, to a display state. Passed with a value above
     * 99.9 gives PERFECT (100 gives PERFECT, 99.5 gives PASSED). Any other passed value gives
     * PASSED, and started but not passed gives STARTED. No result at that index, or a result
     * neither passed nor started, gives NEW.
     */
    static StepItem.StepState getStepState(LessonResult lessonResult, int stepIndex) {
        List<StepResult> stepResults = lessonResult.getStepResults();
        StepItem.StepState r = null;
        if(stepIndex < stepResults.size()) {
            StepResult stepResult = stepResults.get(stepIndex);
            if(stepResult.isPassed()) {
                if(stepResult.getValue() > 99.9f) {
                    r = StepItem.StepState.PERFECT;
                } else {
                    r = StepItem.StepState.PASSED;
                }
            } else if(stepResult.isStarted()) {
                r = StepItem.StepState.STARTED;
            }
        }
        if(r == null) {
            r = StepItem.StepState.NEW;
        }
        return r;
    }

    @Override
    public void stop(){
        // Undoes the constructor's bus registration. All other adapter state stays as it is.
        bus.unregister(busSubscriber);
    }

    /**
     * Builds a new item tree for currentLevel, unit by unit in order. For each unit it reads the
     * score, computes locked and passed, builds lesson and step items, and keeps the unit's item
     * as the predecessor for the next unit's lock check. activeLevel and unitItemsById are
     * replaced as a whole, so callers holding old items keep old copies.
     */
    private synchronized void rebuildActiveLevel() {
    	List<UnitItem> unitItems = new ArrayList<>(8);

        unitItemsById = new HashMap<>(8);

        Unit unit;
        UnitResult unitResult;
        UnitItem unitItem;

        UnitItem prevUnitItem = null;

        // The course id of the level at levelIndex selects the base directories for media and
        // content packages, so levelIndex and currentLevel must point to the same level.
        String levelCourseId = course.getLevels()[levelIndex].getCourseId();
		for (UnitRef unitRef : currentLevel.getUnits()){
            unit = unitRef.get();
            unitResult = scoreService.getUnitResult(unit);

            List<LessonItem> lessonItems = new ArrayList<>(unit.getLessons().length);
            boolean locked = false;
            boolean passed;

            // 试听
            boolean isTryLevel = "unit!0".equals(course.getLevels()[levelIndex].getBeginningUnitId());

            // A trial level forces every unit to locked and passed. Otherwise a unit is passed if
            // scored passed or numbered below beginningUnitNo. For example, with beginningUnitNo
            // 3, units 1 and 2 are passed.
            locked = isUnitlocked(unit, unitResult, prevUnitItem) || isTryLevel;
            passed = unitResult.isPassed() || unit.getUnitNo() < beginningUnitNo || isTryLevel;

			int lessonIndex = 0;
			for (LessonRef lessonRef : unit.getLessons()){
        		Lesson lesson = lessonRef.get();
        		LessonResult lessonResult = unitResult.getLessonResults().get(lessonIndex);

                List<StepItem> stepItems = new ArrayList<>(lesson.getSteps().length);

                int stepIndex = 0;
        		for (StepRef stepRef : lesson.getSteps()){
            		Step step = stepRef.get();

                    ArrayList<String> resultedActivityIds = new ArrayList<>(step.getActivities().length);
                    for (ActivityRef activityRef : step.getActivities()){
                    	resultedActivityIds.add(activityRef.getId());
                    }
                    // The step state depends only on the step's position in the lesson result, not
                    // on the activity ids gathered above.
                    StepItem.StepState stepState = getStepState(lessonResult, stepIndex);
                    String stepStateString = getStepStateLabel(stepState);
            		stepItems.add(new StepItem(step.getId(), step.getTitle(), step.getStepTypeName(), stepState,
                            stepStateString, resultedActivityIds));
            		stepIndex++;
        		}

                // A malformed URL is logged, and the lesson gets a null image URL instead of
                // stopping the build.
                URL lessonImageUrl = null;
                try {
                    lessonImageUrl = new URL(
                            RemotePathResolver.getCacheServerBaseUrl() + lesson.getLessonImage().get().getUrl());
                } catch (MalformedURLException e) {
                    LOG.error("image path is malformed url");
                }

                lessonItems.add(new LessonItem(lesson.getId(), lesson.getLessonTopic(), lesson.getLessonDescr(),
                        lessonImageUrl, lessonResult.isPassed(), lessonResult.getValue(), stepItems,
                        RemotePathResolver.getMediaPackageBaseDir(levelCourseId) + lesson.getMediaPackageRemotePath() ));
                lessonIndex++;
            }

            unitItem = new UnitItem(unit.getId(), getUnitTitle(unit), unit.getUnitName(), passed, locked,
                    unitResult.getValue(), lessonItems);

        	unitItems.add(unitItem);
        	unitItemsById.put(unit.getRawId(), new Pair<>(unit, unitItem));
        	// The item just built becomes the predecessor checked by isUnitlocked for the next
        	// unit.
        	prevUnitItem = unitItem;
        }

        activeLevel = new LevelItem(currentLevel.getId(), "level-name", "", unitItems,
                RemotePathResolver.getContentPackageBaseDir(levelCourseId) + currentLevel.getContentPackageRemotePath(),
                currentLevel.getContentVersion());
    }

    protected abstract String getLevelName(LevelDescription description);
    protected abstract String getUnitTitle(Unit unit);

    /**
     * default falls through to NEW, so any state not listed here shows an empty label.
     */
    final String getStepStateLabel(StepItem.StepState stepState) {
        switch(stepState) {
            default:
            case NEW:
                return "";
            case STARTED:
                return strings.get(Str.LAN_CONTINUE);
            case PASSED:
                return strings.get(Str.LAN_PASSED_STEP);
            case PERFECT:
                return strings.get(Str.LAN_PERFECT_NO_EXCLAMATION);
        }
    }

    /**
     * checkState throws IllegalStateException if levelIndex is out of range. The value stays 1
     * when findUnitById returns null for the level's beginning unit id.
     */
    private void updateBeginningUnitNo() {
        checkState(levelIndex < course.getLevels().length);
        beginningUnitNo = 1;

        Unit beginningUnit = currentLevel.findUnitById(
                course.getLevels()[levelIndex].getBeginningUnitId());
        if(beginningUnit != null) {
            beginningUnitNo = beginningUnit.getUnitNo();
        }
    }

    @Override
    public CourseItem getCourseInfo() {
        // The item is built once in the constructor, so it keeps the course read then, even after
        // activeUserCourseUpdate reloads the course.
        return courseItem;
    }

    @Override
    public synchronized List<LevelItemIdentifier> getLevelList() {
        // activeUserCourseUpdate assigns a new list instead of changing this one, so a list handed
        // out earlier keeps its old entries.
        return levelItemIdentifiers;
    }

    @Override
    public synchronized LevelItem getActiveLevel() {
        return activeLevel;
    }

    @Override
    public synchronized ActionResponse activateLevelByIndex(int index) {
		// The session changes the level first. Local state changes only on success, so a failed
		// change leaves the old level, indexes and items in place.
		StudySessionResponse sessionResponse = studySession.changeLevel(index);
		ActionResponse r = ActionResponse.FAILED_SEVERE;
		if(sessionResponse.isOK()) {
       		r = ActionResponse.OK;
       		// currentLevel is read again from the course after the session change, while
       		// levelIndex takes the requested index directly.
       		currentLevel = course.getCurrentLevel();

            // The progress pull is only started here and runs asynchronously, so the rebuild below
            // uses whatever scores the score service already has.
            scorePullService.pullActiveLevelProgressOnceAsync();

			levelIndex = index;

            // After a level change the active unit, lesson and step return to the first ones.
            unitIndex = 0;
            lessonIndex = 0;
            stepIndex = 0;

            // The beginning unit must be recomputed for the new level before the rebuild, which
            // reads it.
            updateBeginningUnitNo();

            rebuildActiveLevel();
        } else if (sessionResponse == StudySessionResponse.FAILED_NOT_ONLINE) {
        	r = ActionResponse.FAILED_NOT_ONLINE;
        } else if (sessionResponse == StudySessionResponse.ACCESS_DENIED) {
        	r = ActionResponse.ACCESS_DENIED;
        } else {
        	r = ActionResponse.FAILED_SEVERE;
        }

		return r;
	}

    @Override
    synchronized public void activeUserCourseUpdate() {
        // Repeats the constructor's setup with a freshly read course: level identifiers, current
        // level, and indexes from the enrollment. stepIndex is left as it was.
        course = userStorageReader.getActiveCourse();
        LevelDescription[] levelDescriptions = course.getLevels();
        levelItemIdentifiers = new ArrayList<>(levelDescriptions.length);
        for (LevelDescription levelDescription : levelDescriptions) {
            boolean locked =
                    "unit!0".equals(levelDescription.getBeginningUnitId());
            EFLogger.d(TAG, "level " + levelDescription.getLevelId() +
                    " locked = " + locked);
            levelItemIdentifiers.add(new LevelItemIdentifier(
                    levelDescription.getLevelId(), getLevelName(levelDescription), locked));
        }
        currentLevel = course.getCurrentLevel();
        levelIndex = course.getLevelIndex(currentLevel.getId(), 0);
        unitIndex = currentLevel.getUnitIndex(userStorageReader.getSchoolContext().getCurrentEnrollment().get().getUnitId(), 0);
        lessonIndex = currentLevel.getUnits()[unitIndex].get().getLessonIndex(
                userStorageReader.getSchoolContext().getCurrentEnrollment().get().getLessonId(),
                0);
        updateBeginningUnitNo();

        rebuildActiveLevel();

        // rebuildActiveLevel made new item objects, so listeners receive every unit's new item.
        for (UnitItem unitItem : getActiveLevel().getUnits()){
            notifyUnitUpdateListeners(unitItem);
        }
    }

	@Override
	public int getActiveLevelIndex(){
		return levelIndex;
	}
	
    @Override
    public synchronized void activate(UnitItem unitItem, LessonItem lessonItem,
                                      StepItem stepItem) {
        // Each lookup uses the index found before it, so the unit, lesson and step must be
        // resolved in this order.
        unitIndex = currentLevel.getUnitIndex(unitItem.getId(), 0);
        Unit unit = currentLevel.getUnits()[unitIndex].get();

        lessonIndex = unit.getLessonIndex(lessonItem.getId(), 0);
        Lesson lesson = unit.getLessons()[lessonIndex].get();

        stepIndex = lesson.getStepIndex(stepItem.getId(), 0);
    }

    @Override
    synchronized public void syncMediaForUnitAndNextNow() {
        // Syncs media for the active unit and lesson, passing the course id of the active level
        // along with them.
        Unit unit = currentLevel.getUnits()[unitIndex].get();
        Lesson lesson = unit.getLessons()[lessonIndex].get();

        String levelCourseId = course.getLevels()[this.levelIndex].getCourseId();
        studySession.syncMediaForUnitAndNextNow(currentLevel, unit, lesson, levelCourseId);
    }

    @Override
    synchronized public int getActiveUnitIndex() {
        return unitIndex;
    }

    @Override
    synchronized public UnitItem getActiveUnit() {
        // The item lists follow model order, so the model indexes select the matching items.
        return activeLevel.getUnits().get(getActiveUnitIndex());
    }

    @Override
    synchronized public LessonItem getActiveLesson() {
        return getActiveUnit().getLessons().get(lessonIndex);
    }

    @Override
    synchronized public StepItem getActiveStep() {
        return getActiveLesson().getSteps().get(stepIndex);
    }

    /**
     * An EnableChangeUnit setting of "true" in any case makes the student B2S; null or any other
     * value gives B2C. For B2S, only units below beginningUnitNo are locked. For B2C, those units
     * are locked as well, and a later unit is unlocked if it is the beginning unit, the enrolled
     * unit, passed, or scored above 0. Otherwise it is unlocked only when there is no predecessor
     * or the predecessor is passed. Example: beginning 1, unit 3 not enrolled, score 0, unit 2 not
     * passed gives locked.
     */
    public boolean isUnitlocked(Unit unit, UnitResult unitResult,
                                UnitItem predecessorUnitItem){
        boolean locked = false;
        checkState(ServiceProvider.getAppStorage().getSettings() != null);
        String changeUnitValue = ServiceProvider.getAppStorage().getSettings().getEnableChangeUnit();
        ScoreService.StudentType studentType = ScoreService.StudentType.B2C;
        if(changeUnitValue != null) {
            if(Boolean.valueOf(changeUnitValue)) {
                studentType = ScoreService.StudentType.B2S;
            }
        }

        if(studentType == ScoreService.StudentType.B2C) {
            if(unit.getUnitNo() < beginningUnitNo) {
                locked = true;
            } else {
                if(unit.getUnitNo() == beginningUnitNo ||
                        userStorageReader.getSchoolContext().getCurrentEnrollment().get().getUnitId().equals(unit.getId()) ||
                        unitResult.isPassed() || unitResult.getValue() > 0){
                    // unlocked...
                } else {
                    if(predecessorUnitItem == null) {
                        // unlocked...
                    } else {
                        if(predecessorUnitItem.isPassed()) {
                            // unlocked...
                        } else {
                            locked = true;
                        }
                    }
                }
            }
        } else {
            if(unit.getUnitNo() < beginningUnitNo) {
                locked = true;
            }
        }

        return locked;
    }

    @Override
    public boolean isLessonMediaAvailable(LessonItem lessonItem) {
        // Availability depends only on whether the sync service reports the package path as
        // synced.
        return syncService.isSynced(lessonItem.getMediaPackageRemotePath());
    }

    @Override
    public boolean isLevelContentAvailable(LevelItem levelItem) {
        return syncService.isSynced(levelItem.getContentPackageRemotePath());
    }

    @Override
    public String getExtraLogo() {
        checkState(ServiceProvider.getAppStorage().getSettings() != null);
        String logoValue = ServiceProvider.getAppStorage().getSettings().getPartnerLogo();
        EFLogger.i(TAG, "Logo CCL->Value:" + logoValue);

        if(!logoValue.equalsIgnoreCase("false")) {
            if (!logoValue.equalsIgnoreCase("local")
                    && !logoValue.startsWith("http://")
                    && !logoValue.startsWith("https://")){
                String srvUrl = RemotePathResolver.getCacheServerBaseUrl();
                if (logoValue.startsWith("/") && srvUrl.endsWith("/"))
                    logoValue = srvUrl + logoValue.substring(1, logoValue.length());
                else if (!logoValue.startsWith("/") && !srvUrl.endsWith("/"))
                    logoValue = srvUrl + File.separator + logoValue;
                else
                    logoValue = srvUrl + logoValue;
            }
        } else {
            logoValue = "";
        }

        EFLogger.i(TAG, "Logo CCL->URL:" + logoValue);

        return logoValue;
    }

}
