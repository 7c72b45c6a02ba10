/*
 * Final sync step: marks the task as successfully completed and returns null, which ends the chain
 * of runners.
 */
package com.ef.efekta.services.sync;

import com.ef.efekta.services.SyncStateStore;

public class CompletedStateRunner extends AbstractStateRunner {
	public CompletedStateRunner(SyncStateStore syncStateStore) {
		super(syncStateStore);
	}


	@Override
	public SyncEntity.State getState() {
		return SyncEntity.State.COMPLETED;
	}


	@Override
	public StateRunner runState(SyncTask currentTask, SyncEntity syncEntity) {
		currentTask.setCompletedSuccess();
		return null;
	}
}
