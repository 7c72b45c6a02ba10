/*
 * Debug screen for writing test scores to the active course's current level. onCreate pulls the
 * score service, user storage reader and progress pusher from the login service's study session.
 * It then sets up level, unit and lesson pickers with paired text fields, a score seek bar and
 * buttons, each wired to a listener object that is given this activity. Submit reads the text
 * fields and clear zeroes the score, and both end in commitScore, which starts a
 * BatchActivityPushTask for the current level. commitBatchScores turns activity references into
 * local progress records that go both to the push queue and to the score service.
 */
package com.ef.efekta;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.model.ActivityRef;
import com.ef.efekta.model.Level;
import com.ef.efekta.model.scoring.ActivityProgress;
import com.ef.efekta.model.scoring.LocalActivityProgressCreator;
import com.ef.efekta.services.ProgressPusher;
import com.ef.efekta.services.ScoreService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.storage.UserStorageReader;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.util.RemotePathResolver;

public class QAToolActivity extends FragmentActivity {
    /**
     * Log tag, the fully qualified class name.
     */
    protected static final String TAG = QAToolActivity.class.getName();

    NumberPicker levelPicker;
    NumberPicker unitPicker;
    NumberPicker lessonPicker;

    EditText levelEditText;
    EditText unitEditText;
    EditText lessonEditText;

    EditText stepEditText;
    EditText activityEditText;
    EditText scoreEditText;
    private SeekBar scoreSeekBar;
    Button submitButton;
    private Button clearButton;

    ScoreService scoreService;
    /**
     * Score given to every progress record that commitBatchScores creates; updateScoreViews shows
     * it in the text field and the seek bar.
     */
    int score;

    /**
     * Picker positions, where 0 is the "All" entry in each picker.
     */
    int level;
    int unit;
    int lesson;

    ProgressBar progressBar;
    ProgressPusher progressPusher;
    private Button pushProgressButton;
    private UserStorageReader userStorageReader;
    private TextView domainTextView;

    /**
     * Copies level into both its text field and its picker so the two inputs show the same value;
     * the unit and lesson versions below do the same.
     */
    void updateLevelViews() {
        levelEditText.setText(Integer.toString(level));
        levelPicker.setValue(level);
    }

    /**
     * Builds one progress record per reference, each with the current score, 1, an empty string
     * and the given content version. Each record is queued on the progress pusher as it is built,
     * then the whole array goes to the score service in a single qaToolCommit call for levelId.
     * With three references and a score of 80, three records with score 80 are queued and
     * committed together. Empty refs commit an empty array.
     */
    void commitBatchScores(ActivityRef[] refs, String levelId, String contentVersion) {
        ActivityProgress[] progresses = new ActivityProgress[refs.length];
        for (int index = 0; index < refs.length; index++) {
            // Stores the record in the array and keeps a local for the push queue in the same
            // step.
            ActivityProgress progress = progresses[index] = LocalActivityProgressCreator.createLocalProgress(
                    refs[index].getId(), score, 1, "", contentVersion);
            progressPusher.addToPushQueue(progress);
        }
        scoreService.qaToolCommit(levelId, progresses);
        EFLogger.d(TAG, "Batch Committing Score: " + progresses);
    }

    void updateUnitViews() {
        unitEditText.setText(Integer.toString(unit));
        unitPicker.setValue(unit);
    }

    void updateLessonViews() {
        lessonEditText.setText(Integer.toString(lesson));
        lessonPicker.setValue(lesson);
    }

    void submitScores() {
        // the level input is only validated; the level itself comes from the active course
        if (!levelEditText.getText().toString().isEmpty()) {
            Integer.parseInt(levelEditText.getText().toString());
        }
        // Each empty field counts as 0, matching the "All" position in the pickers. Text that is
        // not an integer makes Integer.parseInt throw NumberFormatException, so nothing is
        // committed. Step and activity have no picker. Example: unit "3", lesson empty, step "2"
        // and activity empty give commitScore(3, 0, 2, 0).
        commitScore(unitEditText.getText().toString().isEmpty() ? 0 : Integer.parseInt(unitEditText.getText().toString()),
                lessonEditText.getText().toString().isEmpty() ? 0 : Integer.parseInt(lessonEditText.getText().toString()),
                stepEditText.getText().toString().isEmpty() ? 0 : Integer.parseInt(stepEditText.getText().toString()),
                activityEditText.getText().toString().isEmpty() ? 0 : Integer.parseInt(activityEditText.getText().toString()));
    }

    /**
     * Resets score to 0 and refreshes its views before the service clear. It then commits zeros
     * for unit, lesson, step and activity, the same values that empty fields give in submitScores.
     */
    void clearScores() {
        score = 0;
        updateScoreViews();
        scoreService.qaToolClear();
        commitScore(0, 0, 0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qatool);

        // All three services come from the study session of the current login, so this screen
        // expects a session to exist when it opens.
        scoreService = ServiceProvider.getLoginService().getStudySession().getScoreService();
        userStorageReader = ServiceProvider.getLoginService().getStudySession().getUserStorageReader();
        progressPusher = ServiceProvider.getLoginService().getStudySession().getProgressPusher();
        progressBar = (ProgressBar)findViewById(R.id.submitProgress);
        progressBar.setVisibility(View.GONE);

        levelPicker = (NumberPicker)findViewById(R.id.levelNumberPicker);
        // Positions run 0 to 16. The names array below needs one entry per position, 17 in all,
        // because NumberPicker.setDisplayedValues requires at least max - min + 1 values.
        levelPicker.setMaxValue(16);
        levelPicker.setMinValue(0);
        // Stops the picker's inner text field from taking focus, so the value changes by scrolling
        // and typed numbers go through levelEditText instead.
        levelPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        levelPicker.setOnValueChangedListener(new LevelPickerListener(this));
        String[] levelNames = new String[17];
        levelNames[0] = "All Levels";
        for(int i = 1; i < 17; i++)
        {
            levelNames[i] = "Level " + i;
        }
        levelPicker.setDisplayedValues(levelNames);

        unitPicker = (NumberPicker)findViewById(R.id.unitNumberPicker);
        // Units run 0 to 8, with 0 shown as "All Units"; the nine names below must keep pace with
        // this range.
        unitPicker.setMaxValue(8);
        unitPicker.setMinValue(0);
        unitPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        unitPicker.setOnValueChangedListener(new UnitPickerListener(this));
        String[] unitNames = new String[9];
        unitNames[0] = "All Units";
        for(int i = 1; i < 9; i++)
        {
            unitNames[i] = "Unit " + i;
        }
        unitPicker.setDisplayedValues(unitNames);

        lessonPicker = (NumberPicker)findViewById(R.id.lessonNumberPicker);
        // Lessons run 0 to 4, with 0 shown as "All Lessons".
        lessonPicker.setMaxValue(4);
        lessonPicker.setMinValue(0);
        lessonPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        lessonPicker.setOnValueChangedListener(new LessonPickerListener(this));
        String[] lessonNames = new String[5];
        lessonNames[0] = "All Lessons";
        for(int i = 1; i < 5; i++)
        {
            lessonNames[i] = "Lesson " + i;
        }
        lessonPicker.setDisplayedValues(lessonNames);

        levelEditText = (EditText)findViewById(R.id.levelEditText);
        levelEditText.setOnKeyListener(new LevelInputKeyListener(this));

        unitEditText = (EditText)findViewById(R.id.unitEditText);
        unitEditText.setOnKeyListener(new UnitInputKeyListener(this));

        lessonEditText = (EditText)findViewById(R.id.lessonEditText);
        lessonEditText.setOnKeyListener(new LessonInputKeyListener(this));

        stepEditText = (EditText)findViewById(R.id.stepEditText);

        activityEditText = (EditText)findViewById(R.id.activityEditText);

        submitButton = (Button)findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new SubmitScoresClickListener(this));

        clearButton = (Button)findViewById(R.id.btnClear);
        clearButton.setOnClickListener(new ClearScoresClickListener(this));

        pushProgressButton = (Button)findViewById(R.id.pushProgressButton);
        pushProgressButton.setOnClickListener(new PushNowClickListener(this));

        scoreSeekBar = (SeekBar) findViewById(R.id.scoreSeekBar);
        scoreSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

        scoreEditText = (EditText)findViewById(R.id.scoreEditText);
        scoreEditText.setOnKeyListener(new ScoreInputKeyListener(this));

        // Starts every picker value and the score at 0, the "All" positions; the views are not
        // refreshed here.
        score = 0;
        level = 0;
        unit = 0;
        lesson = 0;

        domainTextView = (TextView)findViewById(R.id.domainContent);
        // Shows both base addresses from RemotePathResolver, separated by a bar, so the tester can
        // see which endpoints are configured.
        String domainText = String.format("BaseUrl: %s|BaseSecureUrl: %s",
                RemotePathResolver.getBaseUrl(), RemotePathResolver.getBaseSecureUrl());
        domainTextView.setText(domainText);
    }

    /**
     * Reads the active course's current level and its content version at call time, so scores
     * target whatever level is current when the task is built, not the levelPicker value. A new
     * task is created on each call and started with execute.
     */
    final void commitScore(int unitNo, int lessonNo, int stepNo, int activityNo)
    {
        Level levelObj = userStorageReader.getActiveCourse().getCurrentLevel();
        String levelVersion = levelObj.getContentVersion();

        BatchActivityPushTask batchActivityPushTask = new BatchActivityPushTask(this, levelObj,
                unitNo, lessonNo, stepNo, activityNo, levelVersion);
        batchActivityPushTask.execute();
    }

    final void updateScoreViews()
    {
        // SeekBar.setProgress clamps values outside 0 to its maximum, so the text field can show a
        // number the bar cannot.
        scoreEditText.setText(Integer.toString(score));
        scoreSeekBar.setProgress(score);
    }

    /**
     * Public void with one View parameter is the form Android needs for a handler named in a
     * layout's onClick attribute; this one opens NativeActivity_.
     */
    public void testNativeClicked(View view){
        Intent nativeActivity = new Intent(this, NativeActivity_.class);
        startActivity(nativeActivity);
    }

    /**
     * Same handler form as above; opens GLPLActivity_.
     */
    public void testGLPLClicked(View view){
        Intent glplActivity = new Intent(this, GLPLActivity_.class);
        startActivity(glplActivity);
    }
}
