/*
 * Orders SyncEntity objects by ascending timestamp, comparing explicitly rather than subtracting
 * so that large long values cannot overflow the int result.
 */
package com.ef.efekta.services.sync;

import java.util.Comparator;

public class SyncEntityTimestampComparator implements Comparator<SyncEntity>{


	@Override
	public int compare(SyncEntity lhs, SyncEntity rhs) {
		final long lTimestamp = lhs.getTimestamp();
		final long rTimestamp = rhs.getTimestamp();
		if(lTimestamp < rTimestamp)
			return -1;
		else if (lTimestamp > rTimestamp)
			return 1;
		return 0;
	}

}
