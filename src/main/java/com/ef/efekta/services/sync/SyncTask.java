/*
 * Drives one SyncEntity through a chain of state runners, starting from the state saved on the
 * entity, and reports how it ended through completionType. Each runner's runState does one step
 * and returns the next runner or null. Runners end the chain by calling the setCompleted methods,
 * which the loop checks before each step. cancel may come from another thread: it is passed to the
 * current runner and also sets a flag read between steps. Equality and hash use only the entity,
 * so tasks compare by entity.
 */
package com.ef.efekta.services.sync;

import com.ef.efekta.services.ConnectivityState;
import com.ef.efekta.services.SyncStateStore;
import com.ef.efekta.util.EFLogger;

public class SyncTask implements Runnable {
    private static final String TAG = SyncTask.class.getSimpleName();
    private final SyncStateStore stateStore;
    /**
     * Volatile because cancel reads it from another thread to reach the step in progress.
     */
    private volatile StateRunner stateRunner;
    private SyncEntity entity;
    private volatile CompletionType completionType = CompletionType.NOT_COMPLETED;
    private volatile boolean cancelRequested;
    private SyncTaskProgressListener progressListener;

    public SyncTask(SyncEntity entity, SyncStateStore stateStore) {
        this.entity = entity;
        this.stateStore = stateStore;
    }

    /**
     * Example: a runner that calls setCompletedFailed during DOWNLOADING leaves the entity in
     * DOWNLOADING, so the next run starts by downloading again.
     */
    private void runStates(StateRunner runner) {
        // FAILED_SEVERE leaves the loop, and the state of the last runner is saved after it.
        while (completionType != CompletionType.FAILED_SEVERE) {
            if (completionType == CompletionType.FAILED) {
                entity.setState(runner.getState());
                return;
            }
            if (completionType == CompletionType.CANCEL) {
                entity.setState(runner.getState());
                return;
            }
            if (completionType == CompletionType.SUCCESS) {
                return;
            }
            EFLogger.d(TAG, "SyncTask " + runner.getState() + " for " + entity.getServerRelativePath());
            runner = runner.runState(this, entity);
            if (runner != null) {
                // A null runner keeps the last state.
                entity.setState(runner.getState());
            }
            stateRunner = runner;
            if (runner == null) {
                // The chain has ended, so a cancel that came during its last step changes nothing.
                return;
            }
            // The flag is only seen after a step has returned, so a step in progress ends first or
            // reacts to runner.cancel.
            if (cancelRequested) {
                cancelRequested = false;
                completionType = CompletionType.CANCEL;
            }
        }
        entity.setState(runner.getState());
    }

    @Override
    public void run() {
        // Reset so a requeued task starts again with no outcome.
        completionType = CompletionType.NOT_COMPLETED;
        stateRunner = null;
        SyncEntity.State currentState = entity.getState();
        // Resumes where the entity stopped: an entity saved as UNZIPPING skips the download, and
        // any state not listed starts from InitiatedStateRunner.
        switch (currentState) {
            case DOWNLOADING:
                stateRunner = new DownloadingStateRunner(stateStore);
                break;
            case UNZIPPING:
                stateRunner = new UnzippingStateRunner(stateStore);
                break;
            case COMPLETED:
                stateRunner = new CompletedStateRunner(stateStore);
                break;
            default:
                stateRunner = new InitiatedStateRunner(stateStore);
        }
        runStates(stateRunner);
    }

    public CompletionType getCompletionType() { return completionType; }

    public void setCompletedSuccess() { completionType = CompletionType.SUCCESS; }
    public void setCompletedFailedSevere() { completionType = CompletionType.FAILED_SEVERE; }
    public void setCompletedFailed() { completionType = CompletionType.FAILED; }
    public void setCompletedCancel() { completionType = CompletionType.CANCEL; }
    public SyncEntity getEntity() { return entity; }

    public void setProgressListener(SyncTaskProgressListener listener) {
        this.progressListener = listener;
    }
    public void notifyProgressListener(SyncService.SyncListener.ProgressType progressType, int downloadProgress, String detail) {
        if (progressListener != null) {
            progressListener.onProgress(progressType, downloadProgress, detail);
        }
    }

    public void cancel() {
        // Set from other threads and read by the task thread between steps.
        cancelRequested = true;
        // Passed on so a long step, such as a download, can stop early rather than only at the
        // next step.
        if (stateRunner != null) {
            stateRunner.cancel();
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((entity == null) ? 0 : entity.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SyncTask other = (SyncTask) obj;
        if (entity == null) {
            if (other.entity != null)
                return false;
        } else if (!entity.equals(other.entity))
            return false;
        return true;
    }

    /**
     * Lets runners check for a requested cancel in the middle of their own step.
     */
    public boolean hasPendingCancel() {
        return cancelRequested;
    }

    public enum CompletionType {
        NOT_COMPLETED, SUCCESS, FAILED, FAILED_SEVERE, CANCEL
    }

    public interface SyncTaskProgressListener {
        void onProgress(SyncService.SyncListener.ProgressType progressType, int downloadProgress, String detail);
        void onError(ConnectivityState forwardError);
    }
}
