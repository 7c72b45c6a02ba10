/*
 * Switches the step screen from its loading view to download progress: hides the content-loading
 * view, shows the localized downloading-lesson text and shows the progress bar at the given
 * percentage. It touches views, so it must run on the UI thread.
 */
package com.ef.efekta;

import android.view.View;

import com.ef.efekta.services.Str;

final class LessonDownloadRunnable implements Runnable {
    private StepActivity activity;
    private int progress;

    LessonDownloadRunnable(StepActivity activity, int progress) {
        this.activity = activity;
        this.progress = progress;
    }

    public final void run() {
        activity.contentLoadingView.setVisibility(View.GONE);
        activity.statusText.setText(activity.languageService.get(Str.LAN_DOWNLOADING_LESSON));
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.progressBar.setProgress(progress);
    }
}
