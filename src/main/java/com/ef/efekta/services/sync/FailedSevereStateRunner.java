/*
 * Severe failure step: marks the task failed-severe and returns a fresh InitiatedStateRunner, so
 * the entity starts over from INITIATED instead of retrying the same download.
 */
package com.ef.efekta.services.sync;

import com.ef.efekta.services.SyncStateStore;

public class FailedSevereStateRunner extends FailedStateRunner {

    public FailedSevereStateRunner(Exception errorCause,
            SyncStateStore syncStateStore) {
        super(errorCause, new InitiatedStateRunner(syncStateStore), syncStateStore);
    }

    @Override
    public SyncEntity.State getState() {
        return SyncEntity.State.FAILED_SEVERE;
    }

    @Override
    public StateRunner runState(SyncTask currentTask, SyncEntity syncEntity) {
        currentTask.setCompletedFailedSevere();
        return this.nextState;
    }
}
