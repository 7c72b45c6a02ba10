/*
 * Relays sync callbacks to the step activity: completion and errors always reach it, while
 * progress is either only logged or forwarded as a percentage, chosen by the logOnly flag set at
 * construction.
 */
package com.ef.efekta;

import com.ef.efekta.services.sync.SyncService;
import com.ef.efekta.util.EFLogger;

final class StepSyncListener implements SyncService.SyncListener {
    private StepActivity activity;
    private boolean logOnly;

    StepSyncListener(StepActivity activity, boolean logOnly) {
        this.activity = activity;
        this.logOnly = logOnly;
    }

    public final void onComplete() {
        this.activity.onDownloadFinished();
    }

    /**
     * Only the percentage is used; the progress type and phase are ignored in both branches.
     */
    public final void onProgress(SyncService.SyncListener.ProgressType type, int percentage, String phase) {
        if (this.logOnly) {
            EFLogger.d(StepActivity.TAG, "Level Content Downloading Percentage: " + percentage);
        } else {
            this.activity.onDownloadProgress(percentage);
        }
    }

    public final void onError(SyncService.SyncListener.Error error) {
        this.activity.showSyncError(error);
    }
}
