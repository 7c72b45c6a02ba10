/*
 * Logs the test user in, waits for the active course's current level, opens the QA tool and works
 * it through its fields and buttons. Scores are read back from the score service and, after a
 * push, from state/scores.json in the server's data folder, where serverScore gives -1 for a
 * missing file or entry. Each click waits until the tool's submit button is enabled and its
 * progress bar is gone, so the next step reads finished scores.
 */
package com.ef.efekta;

import static com.ef.efekta.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.ScoreService;
import com.ef.efekta.services.ServiceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import stubserver.Json;

/** The QA tool: scores set, cleared and pushed to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class QAToolTest extends AgainstStandIn {

    @Test
    public void submitSetsTheChosenActivityClearZeroesTheLevelAndPushSendsThem() throws Exception {
        QAToolActivity qa = openAfterLogin();
        ScoreService scores = ServiceProvider.getLoginService().getStudySession().getScoreService();

        enter(qa, R.id.unitEditText, "1");
        enter(qa, R.id.lessonEditText, "2");
        ((EditText) qa.findViewById(R.id.stepEditText)).setText("2");
        ((EditText) qa.findViewById(R.id.activityEditText)).setText("1");
        enter(qa, R.id.scoreEditText, "80");
        click(qa, R.id.btnSubmit);
        // Only the chosen activity gets the score; the neighbouring id checked next has no
        // progress at all.
        assertEquals(80, scores.getActivityProgress("activity!41023").getScore(), 0);
        assertNull(scores.getActivityProgress("activity!41021"));

        click(qa, R.id.pushProgressButton);
        // Polls the server's file until the pushed score arrives.
        waitFor(() -> serverScore("41023") == 80);

        // Clear sets the level's progress to 0, ids never submitted included, while the id outside
        // it stays without progress.
        click(qa, R.id.btnClear);
        assertEquals(0, scores.getActivityProgress("activity!41023").getScore(), 0);
        assertEquals(0, scores.getActivityProgress("activity!41011").getScore(), 0);
        assertEquals(0, scores.getActivityProgress("activity!41093").getScore(), 0);
        assertNull(scores.getActivityProgress("activity!42011"));
        click(qa, R.id.pushProgressButton);
        // After the second push the server holds 0 for the cleared ids but still 80 for the one
        // pushed before, and nothing for the id never scored.
        waitFor(() -> serverScore("41093") == 0);
        assertEquals(0, serverScore("41011"));
        assertEquals(80, serverScore("41023"));
        assertEquals(-1, serverScore("42011"));
    }

    @Test
    public void submitForOneActivityOfEveryStepSkipsTheStepsWithoutIt() {
        QAToolActivity qa = openAfterLogin();
        ScoreService scores = ServiceProvider.getLoginService().getStudySession().getScoreService();

        // Lesson 1's first step has three activities, its second one.
        enter(qa, R.id.unitEditText, "1");
        enter(qa, R.id.lessonEditText, "1");
        ((EditText) qa.findViewById(R.id.activityEditText)).setText("2");
        enter(qa, R.id.scoreEditText, "80");
        click(qa, R.id.btnSubmit);
        assertEquals(80, scores.getActivityProgress("activity!41012").getScore(), 0);
        assertNull(scores.getActivityProgress("activity!41014"));
    }

    /** Logs anna in, waits for her course's level, then opens the QA tool. */
    private static QAToolActivity openAfterLogin() {
        StandIn.loginToDashboard("anna", "anna-pass");
        waitFor(() -> ServiceProvider.getLoginService().getStudySession().getUserStorageReader()
                .getActiveCourse().getCurrentLevel() != null);
        return Robolectric.setupActivity(QAToolActivity.class);
    }

    /** Types the text and presses Enter, as the QA tool's edit fields take it. */
    private static void enter(QAToolActivity qa, int id, String text) {
        EditText field = (EditText) qa.findViewById(id);
        field.setText(text);
        // dispatchKeyEvent returns true only when the field handled Enter; just the down event is
        // sent.
        assertTrue(field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
    }

    /** Clicks and, for Submit and Clear, waits until the scores are written. */
    private static void click(QAToolActivity qa, int id) {
        assertTrue(qa.findViewById(id).performClick());
        // The submit button enabled again with the progress bar gone marks the end of the write.
        waitFor(() -> qa.submitButton.isEnabled() && qa.progressBar.getVisibility() == View.GONE);
    }

    /** The score the stand-in holds for anna's activity, or -1. */
    private long serverScore(String activityId) {
        File file = new File(data, "state/scores.json");
        try {
            // No file yet means nothing was pushed, reported as -1 like a missing entry.
            if (!file.isFile()) {
                return -1;
            }
            Map<String, Object> mine = Json.map(Json.map(Json.parse(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))).get("anna"));
            // -1 is also passed to Json.num as its fallback for the score.
            return mine.containsKey(activityId) ? Json.num(Json.map(mine.get(activityId)).get("score"), -1) : -1;
        } catch (IOException e) {
            // The IOException becomes an AssertionError, so the method needs no throws clause and
            // can run inside waitFor's lambda.
            throw new AssertionError(e);
        }
    }
}
