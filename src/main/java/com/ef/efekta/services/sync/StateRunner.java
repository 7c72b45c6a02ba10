/*
 * One sync step: runState does the work and returns the next runner, or null.
 */
package com.ef.efekta.services.sync;

public interface StateRunner {
	SyncEntity.State getState();
	StateRunner runState(SyncTask currentTask, SyncEntity syncEntity);
	void cancel();
}
