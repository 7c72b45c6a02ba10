/*
 * Passes progress and error events from the running SyncTask to the service's single UI listener.
 * Progress is passed on only when that listener was registered for the running task's
 * server-relative path. Errors are first mapped through errorForState and go to whichever listener
 * is set, whatever its key.
 */
package com.ef.efekta.services.sync;

import com.ef.efekta.services.ConnectivityState;

final class ServiceTaskProgressListener implements SyncTask.SyncTaskProgressListener {
    private SyncService service;
    ServiceTaskProgressListener(SyncService service) {
        this.service = service;
    }

    @Override
    public final void onProgress(SyncService.SyncListener.ProgressType progressType, int percent, String message) {
        // Reads currentTask each time; it is null after cancelAllMedia, and then the update is
        // stale and dropped.
        SyncTask task = this.service.currentTask;
        if (task == null) {
            return;
        }
        String key = task.getEntity().getServerRelativePath();
        if (service.listener != null && service.listenerKey != null && service.listenerKey.equals(key)) {
            service.listener.onProgress(progressType, percent, message);
        }
    }

    @Override
    public final void onError(ConnectivityState currentError) {
        // notifyError itself skips the call when no listener is set.
        service.notifyError(SyncService.errorForState(currentError));
    }
}
