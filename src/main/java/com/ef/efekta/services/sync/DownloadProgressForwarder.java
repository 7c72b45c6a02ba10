/*
 * Turns a downloader percentage into an INCREMENT progress event on the task, labelled with the
 * name of the runner's current state, so download progress reaches the task's listener.
 */
package com.ef.efekta.services.sync;

import com.ef.efekta.services.Downloader;

final class DownloadProgressForwarder implements Downloader.ProgressListener {
    private DownloadingStateRunner runner;
    private SyncTask task;
    DownloadProgressForwarder(DownloadingStateRunner runner, SyncTask task) {
        this.runner = runner;
        this.task = task;
    }

    @Override
    public final void onProgress(int downloadProgress) {
        task.notifyProgressListener(SyncService.SyncListener.ProgressType.INCREMENT, downloadProgress, runner.getState().toString());
    }
}
