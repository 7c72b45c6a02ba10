/*
 * Step after a canceled download: marks the task as canceled and returns the runner given at
 * construction, which DownloadingStateRunner sets to itself.
 */
package com.ef.efekta.services.sync;

import com.ef.efekta.services.SyncStateStore;

public class CanceledStateRunner extends AbstractStateRunner {
	private final StateRunner nextState;
	

	public CanceledStateRunner(StateRunner nextState, SyncStateStore syncStateStore) {
		super(syncStateStore);
		this.nextState = nextState;
	}


	@Override
	public SyncEntity.State getState() {
		return SyncEntity.State.CANCELED;
	}
	
	
	@Override
	public StateRunner runState(SyncTask currentTask, SyncEntity syncEntity) {
		currentTask.setCompletedCancel();
		return nextState;
	}
}
