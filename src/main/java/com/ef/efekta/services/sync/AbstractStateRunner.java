/*
 * Base for sync state runners: keeps the SyncStateStore for subclasses and makes cancel a no-op,
 * which DownloadingStateRunner overrides.
 */
package com.ef.efekta.services.sync;

import com.ef.efekta.services.SyncStateStore;

public abstract class AbstractStateRunner implements StateRunner {
	protected final SyncStateStore syncStateStore;
	
	
	public AbstractStateRunner(SyncStateStore syncStateStore) {
		super();
		this.syncStateStore = syncStateStore;
	}


	@Override
	public void cancel() {
		// Do nothing. Override in subclass if needed.
	}
}
