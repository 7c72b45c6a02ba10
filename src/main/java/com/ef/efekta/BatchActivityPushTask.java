/*
 * Commits scores for a chosen slice of a level in the background for the QA tool. onPreExecute
 * disables the submit button and shows the progress bar, doInBackground walks units, lessons,
 * steps and activities and hands each matching step's activity refs to commitBatchScores, and
 * onPostExecute re-enables the button and hides the bar. The whole walk sits inside one batch
 * commit that the finally block ends.
 */
package com.ef.efekta;

import android.os.AsyncTask;
import android.view.View;

import com.ef.efekta.model.ActivityRef;
import com.ef.efekta.model.LessonRef;
import com.ef.efekta.model.Level;
import com.ef.efekta.model.StepRef;
import com.ef.efekta.model.UnitRef;

final class BatchActivityPushTask extends AsyncTask {
    private int activityNo;
    private QAToolActivity activity;
    private int lessonNo;
    private String label;
    private Level level;
    private int stepNo;
    private int unitNo;

    BatchActivityPushTask(QAToolActivity activity, Level level, int unitNo, int lessonNo, int stepNo, int activityNo, String label) {
        this.activity = activity;
        this.level = level;
        this.unitNo = unitNo;
        this.lessonNo = lessonNo;
        this.stepNo = stepNo;
        this.activityNo = activityNo;
        this.label = label;
    }

    // A number of 0 matches every unit, lesson, step or activity.
    private Void pushActivities() {
        try {
            // Opening the batch inside try means endBatchCommit runs even if this call or any
            // later commit throws.
            this.activity.scoreService.beginBatchCommit();
            for (UnitRef unitRef : this.level.getUnits()) {
                // Example: unitNo 3 with lessonNo 0 commits every lesson of unit 3 and skips all
                // other units.
                if (this.unitNo == 0 || this.unitNo == unitRef.get().getUnitNo()) {
                    for (LessonRef lessonRef : unitRef.get().getLessons()) {
                        if (this.lessonNo == 0 || this.lessonNo == lessonRef.get().getLessonNo()) {
                            for (StepRef stepRef : lessonRef.get().getSteps()) {
                                // A step with fewer activities than activityNo has none to push.
                                if ((this.stepNo == 0 || this.stepNo == stepRef.get().getNo())
                                        && this.activityNo <= stepRef.get().getActivities().length) {
                                    ActivityRef[] activityRefs;
                                    if (this.activityNo == 0) {
                                        activityRefs = stepRef.get().getActivities();
                                    } else {
                                        // activityNo is 1-based: 2 picks element 1.
                                        activityRefs = new ActivityRef[]{stepRef.get().getActivities()[this.activityNo - 1]};
                                    }
                                    // Every commit carries the owning unit's raw id and the same
                                    // label, so one batch can span several units.
                                    this.activity.commitBatchScores(activityRefs, unitRef.get().getRawId(), this.label);
                                }
                            }
                        }
                    }
                }
            }
            return null;
        } finally {
            this.activity.scoreService.endBatchCommit();
        }
    }

    protected void onPreExecute() {
        this.activity.submitButton.setEnabled(false);
        this.activity.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The params are ignored; the whole selection comes from the constructor.
     */
    protected Void doInBackground(Object[] params) {
        return pushActivities();
    }

    /**
     * Runs on the UI thread after the push returns, undoing the view changes made in onPreExecute.
     */
    protected void onPostExecute(Object result) {
        this.activity.submitButton.setEnabled(true);
        this.activity.progressBar.setVisibility(View.GONE);
    }
}
