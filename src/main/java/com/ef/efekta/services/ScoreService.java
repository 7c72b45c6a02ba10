/*
 * Rolls stored progress up into results. An activity's stored score becomes an ActivityResult.
 * Each step feeds its activities' results to the step strategy, each lesson feeds its steps'
 * results to the lesson strategy, and each unit feeds its lessons' results to the unit strategy.
 * Above the activity level, a stored Progress marked passed is also looked up by the item's id.
 * Writes go through three commit methods that share one monitor with beginBatchCommit and
 * endBatchCommit.
 */
package com.ef.efekta.services;

import com.ef.efekta.Prefs;
import com.ef.efekta.model.ActivityRef;
import com.ef.efekta.model.Lesson;
import com.ef.efekta.model.LessonRef;
import com.ef.efekta.model.Step;
import com.ef.efekta.model.StepRef;
import com.ef.efekta.model.Unit;
import com.ef.efekta.model.scoring.ActivityProgress;
import com.ef.efekta.model.scoring.ActivityResult;
import com.ef.efekta.model.scoring.LessonResult;
import com.ef.efekta.model.scoring.Progress;
import com.ef.efekta.model.scoring.Result;
import com.ef.efekta.model.scoring.ResultStrategy;
import com.ef.efekta.model.scoring.StepResult;
import com.ef.efekta.model.scoring.UnitResult;
import com.ef.efekta.model.scoring.UnitScoreUpdateEvent;
import com.ef.efekta.services.storage.KeyedObjectStore;
import com.google.common.base.Preconditions;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Stores progress in a keyed store and computes step, lesson and unit results from it. Every store
 * change posts a UnitScoreUpdateEvent on the bus, or is deferred until the batch ends while a
 * batch is active. A batch belongs to the thread that began it: the store holds its writes back
 * until it ends, so another thread's changes wait for the end.
 */
public class ScoreService {

    public enum StudentType {
        B2S, B2C
    }

    private final Bus bus;
    private final ResultStrategy unitStrategy;
    private final ResultStrategy lessonStrategy;
    private final ResultStrategy stepStrategy;
    private final KeyedObjectStore store;
    /**
     * Batch state is read and written only inside synchronized methods. batchThread lets the
     * owning thread keep committing while other threads wait.
     */
    private boolean batchActive;
    private Thread batchThread;
    /**
     * The first beginBatchCommit creates this set. Because it is a set, a unit touched many times
     * in one batch gets a single event at endBatchCommit.
     */
    private HashSet<String> pendingUnitIds;


    public ScoreService(Bus bus, KeyedObjectStore store, ResultStrategy unitStrategy, ResultStrategy lessonStrategy, ResultStrategy stepStrategy) {
        this.bus = bus;
        this.store = store;
        this.unitStrategy = unitStrategy;
        this.lessonStrategy = lessonStrategy;
        this.stepStrategy = stepStrategy;
    }

    /**
     * Blocks until no other thread holds a batch, then claims it. A second call from the owning
     * thread does not block.
     */
    public synchronized void beginBatchCommit() {
        awaitOtherThreadsBatch();
        batchThread = Thread.currentThread();
        batchActive = true;
        store.beginBatchCommit();
        if (pendingUnitIds == null) {
            pendingUnitIds = new HashSet<String>();
        }
    }

    /**
     * The store is released before events go out, so listeners reading scores see the batch's
     * writes. Events from a batch carry false, even for units touched by commit, which posts true
     * outside a batch. notifyAll wakes every thread parked in awaitOtherThreadsBatch, and each one
     * rechecks the loop condition.
     */
    public synchronized void endBatchCommit() {
        store.endBatchCommit();
        for (String oneUnitId : pendingUnitIds) {
            bus.post(new UnitScoreUpdateEvent(oneUnitId, false));
        }
        pendingUnitIds.clear();
        batchActive = false;
        batchThread = null;
        notifyAll();
    }

    /**
     * Every caller is synchronized, so this always runs holding the monitor. wait() releases it,
     * letting the batch owner reach endBatchCommit. The loop rechecks after every wake-up, and the
     * owning thread passes straight through.
     */
    private void awaitOtherThreadsBatch() {
        while (batchActive && batchThread != Thread.currentThread()) {
            try {
                wait();
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and the caller goes on without waiting for the
                // other batch to end.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Stores each progress that is better than the stored one or carries content.
     *
     * @param unitId    the id of the unit owning the result
     * @param newResult new result
     */
    public synchronized void commit(String unitId, ActivityProgress... newResult) {
        Preconditions.checkNotNull(newResult);
        // Each progress is compared with the stored one under its key. An empty array stores
        // nothing and posts nothing.
        awaitOtherThreadsBatch();

        boolean dataChanged = false;

        for (ActivityProgress oneProgress : newResult) {
            ActivityProgress previousProgress = store.get(oneProgress.getKey(), ActivityProgress.class);

            if (oneProgress.isBetterThan(previousProgress) || oneProgress.getContent() != null) {
                store.store(oneProgress);
                dataChanged = true;
            }
        }

        // Outside a batch, one event with true is posted for all the given progresses together.
        // Inside a batch, the unit id waits for endBatchCommit.
        if (dataChanged && !batchActive) {
            bus.post(new UnitScoreUpdateEvent(unitId, true));
        } else if (dataChanged) {
            pendingUnitIds.add(unitId);
        }
    }

    /**
     * Unlike commit, this stores every given progress without comparing and reports false. With no
     * arguments, nothing is stored or posted.
     */
    public synchronized void qaToolCommit(String unitId, ActivityProgress... newResult) {
        Preconditions.checkNotNull(newResult);
        awaitOtherThreadsBatch();

        boolean dataChanged = false;

        for (ActivityProgress oneProgress : newResult) {
            store.store(oneProgress);
            dataChanged = true;
        }

        if (dataChanged && !batchActive) {
            bus.post(new UnitScoreUpdateEvent(unitId, false));
        } else if (dataChanged) {
            pendingUnitIds.add(unitId);
        }
    }

    /**
     * Not synchronized and posts no event, so it neither waits for a batch nor notifies listeners.
     */
    public void qaToolClear() {
        store.clear();
    }

    /**
     * Stores without any comparison and records an event every time, even when the stored value
     * was identical.
     */
    public synchronized void commitOverride(String unitId, Progress oneProgress) {
        Preconditions.checkNotNull(oneProgress);
        awaitOtherThreadsBatch();
        store.store(oneProgress);
        if (!batchActive) {
            bus.post(new UnitScoreUpdateEvent(unitId, false));
        } else {
            pendingUnitIds.add(unitId);
        }
    }

    /**
     * With no stored progress, the shared NO_RESULT instance is returned, and getStepResult
     * recognises it by identity. Otherwise the activity passes when its score reaches
     * Prefs.getPassActivityPercentage(), equality included, or when the progress is flagged
     * passed, so a low score with the flag still passes.
     */
    public ActivityResult getActivityResult(String activityId) {
        Preconditions.checkNotNull(activityId);

        ActivityResult result;
        ActivityProgress progress = store.get(activityId, ActivityProgress.class);

        if (progress == null) {
            result = ActivityResult.NO_RESULT;
        } else {
            float score = progress.getScore();
            boolean isPassed = ((score >= Prefs.getPassActivityPercentage()) || progress.isPassed());
            result = new ActivityResult(isPassed, score);
        }

        return result;
    }

    public StepResult getStepResult(Step step) {
        Preconditions.checkNotNull(step);
        Preconditions.checkNotNull(step.getActivities());

        List<ActivityResult> activityResults = new ArrayList<>();
        // Becomes true once any activity of the step has stored progress. A step with no
        // activities keeps false.
        boolean isFromServer = false;

        for (ActivityRef oneActivity : step.getActivities()) {

            ActivityResult one = getActivityResult(oneActivity.getId());
            isFromServer = isFromServer || one != ActivityResult.NO_RESULT;
            activityResults.add(one);
        }

        Result stepResult = stepStrategy.calculateScore(activityResults);
        // An unpassed stored progress is ignored rather than used to fail the step. When it does
        // count, the value and sub-result count still come from the activities.
        Progress progress = store.get(step.getId(), Progress.class);

        /*
        A stored progress that is passed overrides the calculated result.
        */
        return (progress != null && progress.isPassed()) ? new StepResult(progress.isPassed(), true, stepResult.getValue(), stepResult.getNrSubResults())
                : new StepResult(stepResult.isPassed(), isFromServer, stepResult.getValue(), stepResult.getNrSubResults());
    }

    public LessonResult getLessonResult(Lesson target) {

        Preconditions.checkNotNull(target);
        Preconditions.checkNotNull(target.getSteps());

        List<StepResult> stepResults = new ArrayList<StepResult>();

        for (StepRef oneStepRef : target.getSteps()) {
            stepResults.add(getStepResult(oneStepRef.get()));
        }

        Result lessonResult = lessonStrategy.calculateScore(stepResults);
        Progress lessonProgress = store.get(target.getId(), Progress.class);

        /*
        A stored progress that is passed overrides the calculated result.
        */
        return (lessonProgress != null && lessonProgress.isPassed()) ? new LessonResult(lessonProgress.isPassed(), lessonResult.getValue(), lessonResult.getNrSubResults(), stepResults)
                : new LessonResult(lessonResult.isPassed(), lessonResult.getValue(), lessonResult.getNrSubResults(), stepResults);
    }

    public UnitResult getUnitResult(Unit target) {
        Preconditions.checkNotNull(target);
        Preconditions.checkNotNull(target.getLessons());

        List<LessonResult> lessonResults = new ArrayList<>();

        // Nothing is cached: each call recomputes every lesson, step and activity from the store.
        for (LessonRef oneLessonRef : target.getLessons()) {
            lessonResults.add(getLessonResult(oneLessonRef.get()));
        }

        Result unitResult = unitStrategy.calculateScore(lessonResults);
        Progress unitProgress = store.get(target.getId(), Progress.class);

        /*
        A stored progress that is passed overrides the calculated result.
        */
        return (unitProgress != null && unitProgress.isPassed()) ? new UnitResult(unitProgress.isPassed(), unitResult.getValue(), unitResult.getNrSubResults(), lessonResults)
                : new UnitResult(unitResult.isPassed(), unitResult.getValue(), unitResult.getNrSubResults(), lessonResults);
    }

    /**
     * Returns the raw stored progress, or null when none exists, unlike getActivityResult's
     * NO_RESULT.
     */
    public ActivityProgress getActivityProgress(String activityId) {
        Preconditions.checkNotNull(activityId);
        return store.get(activityId, ActivityProgress.class);
    }
    

}
