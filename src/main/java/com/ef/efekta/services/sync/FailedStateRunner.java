/*
 * Failure step: marks the task failed and returns the stored next runner. It also keeps the error
 * cause, which is null for a malformed download URL; DownloadingStateRunner passes itself as the
 * next runner.
 */
package com.ef.efekta.services.sync;

import com.ef.efekta.services.SyncStateStore;

public class FailedStateRunner extends AbstractStateRunner implements StateRunner {
	private final Exception errorCause;
	protected final StateRunner nextState;


	public FailedStateRunner(Exception errorCause, StateRunner nextState, SyncStateStore syncStateStore) {
		super(syncStateStore);
		this.errorCause = errorCause;
		this.nextState = nextState;
		
	}
	
	
	public Exception getErrorCause() {
		return errorCause;
	}


	@Override
	public SyncEntity.State getState() {
		return SyncEntity.State.FAILED;
	}


	@Override
	public StateRunner runState(SyncTask currentTask, SyncEntity syncEntity) {
		currentTask.setCompletedFailed();
		return nextState;
	}
}
