/*
 * Persists two values about the last pull: an int hash and a PullTimestamp.
 */
package com.ef.efekta.services.storage;

import com.ef.efekta.services.PullTimestamp;

public interface PullStateStorage {
	int getPullLastHash();
	PullTimestamp getLastPullTimestamp();
	void setPullLastHash(int pullLastHash);
	void setLastPullTimestamp(PullTimestamp pullTimestamp);
}
