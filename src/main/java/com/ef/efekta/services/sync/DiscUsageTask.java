/*
 * Measures the offline package directory on a background thread and hands the byte count to the
 * service. It keeps calculatingSize true while it runs, so manageDiscUsage does not queue another
 * measurement.
 */
package com.ef.efekta.services.sync;

import com.ef.efekta.util.EFLogger;

final class DiscUsageTask implements Runnable {
    private SyncService service;
    DiscUsageTask(SyncService service) {
        this.service = service;
    }
    @Override
    public final void run() {
        service.calculatingSize = true;
        long start = System.currentTimeMillis();
        long size = SyncService.directorySize(service.offlineDir);
        long end = System.currentTimeMillis();
        // Integer division: 2,500,000 bytes logs as 2 mb.
        EFLogger.d(SyncService.TAG, "Size retreived in " + ((end - start) / 1000.0) + " seconds: " + size / 1000000 + " mb");
        service.storageUsedBytes = size;
        service.calculatingSize = false;
    }
}
