/*
 * Pulls one level's progress tree from the web service and merges it into ScoreService.
 * pullActiveLevelProgressOnceAsync checks the active course and school context, then hands the
 * shared pullTask to the executor. pullLevelProgress sends the last saved response hash, so an
 * unchanged tree comes back as HASH_NOT_CHANGED. A changed tree is written in one ScoreService
 * batch: units, lessons and steps through commitOverride, and activities through commit.
 * PullStateStorage keeps the hash and the pull time between pulls.
 */
package com.ef.efekta.services;

import com.ef.efekta.model.ActivityProgressRef;
import com.ef.efekta.model.LessonProgressRef;
import com.ef.efekta.model.Level;
import com.ef.efekta.model.StepProgressRef;
import com.ef.efekta.model.UnitProgressRef;
import com.ef.efekta.model.scoring.ActivityProgress;
import com.ef.efekta.model.scoring.LessonProgress;
import com.ef.efekta.model.scoring.LevelProgress;
import com.ef.efekta.model.scoring.StepProgress;
import com.ef.efekta.model.scoring.UnitProgress;
import com.ef.efekta.services.HttpRequest.Response;
import com.ef.efekta.services.HttpRequest.ResultCode;
import com.ef.efekta.services.storage.PullStateStorage;
import com.ef.efekta.services.storage.UserStorageReader;
import com.ef.efekta.util.EFLogger;
import com.google.common.base.Preconditions;

import java.util.concurrent.Executor;

public class ScorePullService {

    static final String TAG = ScorePullService.class.getSimpleName();
    private final Executor executor;
    /**
     * These fields are package-private so that the static pullLevelProgress, and other classes in
     * this package, can reach them through a service reference.
     */
    final EfWebService webService;
    final PullStateStorage pullStateStorage;
    final UserStorageReader userStorageReader;
    final ScoreService scoreService;

    /**
     * One instance per service is reused for every submission. It is created before the
     * constructor body runs, so the other fields are still unassigned when ScorePullTask receives
     * this.
     */
    private Runnable pullTask = new ScorePullTask(this);

    /**
     * HASH_NOT_CHANGED refreshes only the pull time. A successful response is merged. Any other
     * result leaves both the hash and the pull time untouched, so the next pull sends the old hash
     * again.
     */
    static void pullLevelProgress(ScorePullService service, String courseId, Level level) {
        int pullLastHash = service.pullStateStorage.getPullLastHash();
        Response<LevelProgress> response = service.webService.pullLevelProgress(courseId, level.getLevelCode(),
                service.userStorageReader.getSchoolContext(), pullLastHash);
        if (response.getResultCode() == ResultCode.HASH_NOT_CHANGED) {
            EFLogger.d(TAG, "Progress already merged");
            service.pullStateStorage.setLastPullTimestamp(new PullTimestamp(System.currentTimeMillis()));
        } else if (response.isOK()) {
            try {
                // While this batch is open, other threads' commits wait. Each touched unit gets a
                // single update event at the end, not one event per write.
                service.scoreService.beginBatchCommit();
                LevelProgress levelProgress = response.getData();
                EFLogger.d(TAG, "Successfully pulled level progress for level " + courseId + "_" + level.getLevelCode());
                for (UnitProgressRef unitRef : levelProgress.getChildren()) {
                    UnitProgress unitProgress = unitRef.get();
                    // A unit reference that resolves to null is skipped with all its children and
                    // does not refresh the pull time.
                    if (unitProgress != null) {
                        // All nested progress is committed under the owning unit's raw id, or
                        // under none when the unit has no node
                        String unitId = unitProgress.getNode() != null ? unitProgress.getNode().getRawId() : null;
                        if (unitProgress.getNode() != null) {
                            service.scoreService.commitOverride(unitProgress.getNode().getRawId(), unitProgress);
                        }
                        for (LessonProgressRef lessonRef : unitProgress.getChildren()) {
                            LessonProgress lessonProgress = lessonRef.get();
                            if (lessonProgress.getNode() != null) {
                                // Lessons, steps and activities are committed under the unit's raw
                                // id, so the update event names their unit.
                                service.scoreService.commitOverride(unitId, lessonProgress);
                            }
                            for (StepProgressRef stepRef : lessonProgress.getChildren()) {
                                StepProgress stepProgress = stepRef.get();
                                if (stepProgress.getNode() != null) {
                                    service.scoreService.commitOverride(unitId, stepProgress);
                                }
                                for (ActivityProgressRef activityRef : stepProgress.getChildren()) {
                                    ActivityProgress activityProgress = activityRef.get();
                                    if (activityProgress.getNode() != null) {
                                        // Activities use commit, not commitOverride, so a stored
                                        // activity progress survives unless the pulled one is
                                        // better or carries content.
                                        service.scoreService.commit(unitId, activityProgress);
                                    }
                                }
                            }
                        }
                        // The time is refreshed after each merged unit, so it has already moved if
                        // a later unit throws.
                        service.pullStateStorage.setLastPullTimestamp(new PullTimestamp(System.currentTimeMillis()));
                    }
                }
                // The new hash is saved only after the merge, so a merge that throws is pulled
                // again in full.
                service.pullStateStorage.setPullLastHash(response.getResponseHash());
            } finally {
                // This runs even when the merge throws, so the batch is released, waiting threads
                // wake and events for the units already stored are posted.
                service.scoreService.endBatchCommit();
                EFLogger.d(TAG, "Score pull merge completed");
            }
        }
    }

    public ScorePullService(Executor executor, EfWebService webService, ScoreService scoreService, PullStateStorage pullStateStorage, UserStorageReader userStorageReader) {
        this.pullStateStorage = pullStateStorage;
        Preconditions.checkNotNull(scoreService);
        Preconditions.checkNotNull(executor);
        Preconditions.checkNotNull(webService);
        Preconditions.checkNotNull(pullStateStorage);
        Preconditions.checkNotNull(userStorageReader);

        this.userStorageReader = userStorageReader;
        this.scoreService = scoreService;
        this.executor = executor;
        this.webService = webService;
    }

    /**
     * Both checks run on the calling thread and throw IllegalStateException before anything is
     * queued. Nothing here prevents a second submission while one is still pending.
     */
    public void pullActiveLevelProgressOnceAsync() {
        Preconditions.checkState(userStorageReader.getActiveCourse() != null);
        Preconditions.checkState(userStorageReader.getSchoolContext() != null);
        executor.execute(pullTask);
    }

    /**
     * No request is made. pullLevelProgress sets this value on HASH_NOT_CHANGED and after each
     * merged unit.
     */
    public PullTimestamp getLastPullTime(){
        return pullStateStorage.getLastPullTimestamp();
    }
}
