/*
 * Makes lowest-priority threads for the service's executor, so size measurement yields to other
 * work; the service argument is accepted but not kept.
 */
package com.ef.efekta.services.sync;

import java.util.concurrent.ThreadFactory;

final class PriorityThreadFactory implements ThreadFactory {
    PriorityThreadFactory(SyncService service) {}
    @Override
    public final Thread newThread(Runnable runnable) {
        Thread result = new Thread(runnable);
        result.setPriority(Thread.MIN_PRIORITY);
        return result;
    }
}
