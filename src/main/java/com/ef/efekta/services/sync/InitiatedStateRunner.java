/*
 * First sync step: does no work and always returns a new DownloadingStateRunner that shares the
 * same SyncStateStore.
 */
package com.ef.efekta.services.sync;

import com.ef.efekta.services.SyncStateStore;

public class InitiatedStateRunner extends AbstractStateRunner {
	InitiatedStateRunner(SyncStateStore syncStateStore) {
		super(syncStateStore);
	}


	@Override
	public SyncEntity.State getState() {
		return SyncEntity.State.INITIATED;
	}


	@Override
	public synchronized StateRunner runState(SyncTask currentTask, SyncEntity syncEntity) {
		return new DownloadingStateRunner(this.syncStateStore);
	}
}
