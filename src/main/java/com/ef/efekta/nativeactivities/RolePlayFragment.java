/*
 * Runs a spoken role play. init reads the JSON resource into segments, and each segment's media
 * plays on a background task. That task polls the player until it stops and then shows the
 * segment's answer options. The user answers through Google or Sphinx speech recognition; a match
 * highlights the answer and advances to the next segment, wrapping after the last. The player and
 * the plays counter are shared between background tasks under the fragment's lock, and init must
 * run before any playback because it builds the player and the segments.
 */
package com.ef.efekta.nativeactivities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ef.efekta.asr.JSGFgen.GenerateJSGF;
import com.ef.efekta.asr.JSGFgen.GroupGenerator;
import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.asr.GoogleSpeachToText;
import com.ef.efekta.services.asr.RecognizerTask;
import com.ef.efekta.services.asr.SpeechToTextService;
import com.ef.efekta.services.asr.SphinxSpeachToText;
import com.ef.efekta.util.EFLogger;
import com.google.gson.Gson;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EFragment(resName = "roleplay_fragment")
public class RolePlayFragment extends Fragment implements SpeechToTextService.Callback {

    private static final String TAG = RolePlayFragment.class.getSimpleName();

    /**
     * Starts at 0, so the first segment is prepared by init; skipToPlayNextSegment keeps it within
     * the segment array.
     */
    private int segmentIndex;
    private RoleplayMedia roleplayMedia;
    private String rolePlayId;
    private MediaPlayer mediaPlayer;
    /**
     * Counts the starts of a segment and of its playback, under this fragment's lock; a polling
     * loop ends without the question once a later one has begun.
     */
    private int plays;
    /**
     * -1 means no row is highlighted; OptionsAdapter reads this field for every row it draws.
     */
    public int selectedOptionIndex = -1;
    @ViewById
    Button speakButton;
    @ViewById
    Button speakSphinxButton;
    @ViewById
    TextView questionText;
    @ViewById
    View replayNextBar;
    @ViewById
    ImageView imageView;
    @ViewById
    ListView questionListView;
    @ViewById
    View questionsLayout;
    @ViewById
    SeekBar seekBar;

    private GoogleSpeachToText googleSpeachToText;
    private Segment currentSegment;
    private OptionsAdapter optionsAdapter;
    private SphinxSpeachToText sphinxStt;

    @Override
    public void onCreate(Bundle saveInstaneState) {
        super.onCreate(saveInstaneState);
        // Both recognisers are only constructed here; their init calls wait until the views exist,
        // in init.
        sphinxStt = new SphinxSpeachToText();
        googleSpeachToText = new GoogleSpeachToText(getActivity());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
        sphinxStt.destroy();
    }

    @AfterViews
    void init() {
        PackageManager pm = getActivity().getPackageManager();
        // When no activity handles ACTION_RECOGNIZE_SPEECH, the Google button is disabled; the
        // Sphinx button stays usable.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() == 0 ) {
            speakButton.setEnabled(false);
        }
        mediaPlayer = new MediaPlayer();

        // parse model
        RolePlayAudio rolePlay = new Gson().fromJson(
                new InputStreamReader(getActivity().getResources().openRawResource(R.raw.aroleplay)),
                RolePlayAudio.class);
        rolePlayId = rolePlay.id;

        // create segments
        ArrayList<Segment> segments = new ArrayList<>();
        // Each segment combines content question i with scoring question i.
        for (int i = 0; i < rolePlay.content.questions.length; i++) {
            segments.add(Segment.createFromRolePlayAudioQuestion(rolePlay.content.questions[i], rolePlay.scoring.questions[i]));
        }
        
        roleplayMedia = new RoleplayMedia(segments.toArray(new Segment[segments.size()]));
        // The recognisers must be ready before the first segment is prepared, because speaking can
        // start once the options show.
        sphinxStt.init();
        googleSpeachToText.init();
        prepareSegment(segmentIndex);
    }

    private void prepareSegment(int p) {
        currentSegment = roleplayMedia.getSegments()[p];
        // decodeFile reads the image URL as a local file path; if it cannot decode the file it
        // returns null, and the image view is cleared.
        imageView.setImageBitmap(BitmapFactory.decodeFile(currentSegment.getImageUrl()));
        // Hides the previous options over 500 ms; showQuestion brings them back once the new media
        // stops.
        questionsLayout.animate().alpha(0).setDuration(500);
    }

    /**
     * Hands the segment's options to Sphinx as its grammar, as ASRSession does for a step; without
     * one it recognises nothing. Building the recogniser takes seconds, so it runs in the
     * background, before the options are shown.
     */
    private void setSphinxGrammar(String[] options) {
        try {
            GenerateJSGF.setHeaderWithAId(rolePlayId);
            GenerateJSGF.genJSGF(Arrays.asList(options), RecognizerTask.getTempLmPath(), new GroupGenerator());
            // Points Sphinx at the default dictionary and at the grammar file written just above;
            // on a missing file the error is logged and playback still goes on.
            sphinxStt.setModelPath(RecognizerTask.getDefaultDicPath(), RecognizerTask.getTempLmPath());
        } catch (FileNotFoundException e) {
            EFLogger.e(TAG, "grammar: " + e);
        }
    }

    @Click({ R.id.playButton, R.id.imageView })
    void play() {
        // The replay/next bar stays disabled until showQuestion re-enables it, so a play that
        // fails leaves it disabled.
        replayNextBar.setEnabled(false);
        questionText.setText("");
        startMediaPlayback();
    }

    @Click
    void nextButton() {
        skipToPlayNextSegment();
    }

    private void skipToPlayNextSegment() {
        // With three segments, index 2 satisfies 2 >= 2 and wraps to 0, while index 1 moves on to
        // 2.
        if (segmentIndex >= roleplayMedia.getSegments().length - 1) {
            segmentIndex = 0;
        } else {
            segmentIndex++;
        }
        prepareSegment(segmentIndex);
        play();
    }

    @Background
    synchronized void startMediaPlayback() {
        // Bumping the counter under the lock makes a poll loop of an earlier play return without
        // showing its question.
        plays++;
        // setDataSource needs an idle player, so it is reset first, which also stops a segment
        // still playing.
        mediaPlayer.reset();
        setSphinxGrammar(currentSegment.getOptions());
        try {
            String mediaUrl = currentSegment.getMediaUrl();
            EFLogger.d(TAG, mediaUrl);
            // An empty header map is passed, so the request adds no extra headers.
            Map<String, String> extraHeaders = new HashMap<>();
            mediaPlayer.setDataSource(getActivity(), Uri.parse(mediaUrl), extraHeaders);
            // prepare blocks until the media is ready, which is why this method runs in the
            // background.
            mediaPlayer.prepare();
            // The subclass overrides this call, so it queues a separate background task rather
            // than running inline under this lock.
            resumePlaybackInbackground();
        } catch (Exception e) {
            // Any failure, from a bad URL to prepare, is only printed; no question appears for
            // this play.
            e.printStackTrace();
        }
    }

    @Background
    void resumePlaybackInbackground() {
        int play;
        synchronized (this) {
            // Taking its own number under the lock lets the loop below detect a later play by
            // comparing it with plays.
            play = ++plays;
            mediaPlayer.start();
        }
        // Polls every 10 ms and pushes progress to the UI; the question appears only once playback
        // stops, and not for a play that a later one has replaced.
        while (true) {
            SystemClock.sleep(10);
            synchronized (this) {
                if (play != plays) {
                    return;
                }
                if (!mediaPlayer.isPlaying()) {
                    break;
                }
                // Called under the lock while the player is known to be playing; the subclass
                // posts it to the UI thread.
                updatePlayTime(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }
        }
        // Reads currentSegment at the moment playback stops, outside the lock.
        showQuestion(currentSegment);
    }

    @UiThread
    void updatePlayTime(int currentPosition, int duration) {
        // The maximum is reset on every update, so the progress stays in proportion to the
        // segment's own duration in milliseconds.
        seekBar.setMax(duration);
        seekBar.setProgress(currentPosition);
    }

    @UiThread
    void showQuestion(Segment segment) {
        // Clears the highlight left from the previous segment before the new options are drawn.
        selectedOptionIndex = -1;
        replayNextBar.setEnabled(true);
        // The fade-in only runs when the layout is already visible; the first showing appears at
        // once, at full alpha after the fade-out of prepareSegment.
        if (questionsLayout.getVisibility() == View.VISIBLE) {
            questionsLayout.animate().alpha(1).setDuration(500);
        } else {
            questionsLayout.setAlpha(1);
        }
        questionsLayout.setVisibility(View.VISIBLE);
        currentSegment = segment;
        // A new adapter is built for each showing, so the list shows only this segment's options.
        optionsAdapter = new OptionsAdapter(this, getActivity(), android.R.layout.simple_list_item_1,
                segment.getOptions());
        questionListView.setAdapter(optionsAdapter);
    }

    @Click
    void speakSphinxButton() {
        // The button toggles: while listening it reads "Done" and stops on the next press.
        if (sphinxStt.isListening()) {
            sphinxStt.stopListening();
            speakSphinxButton.setText("Sphinx");
        } else {
            speakSphinxButton.setText("Done");
            sphinxStt.startListening(this);
        }
    }
    
    @Click
    void speakButton() {
        if (googleSpeachToText.isListening()) {
            googleSpeachToText.stopListening();
            speakButton.setText("Google");
        } else {
            speakButton.setText("Done");
            googleSpeachToText.startListening(this);
        }
    }

    @Override
    public void onSttResult(String sttResult) {
        // Null results are dropped; only text reaches the comparison, which the subclass runs on
        // the UI thread.
        if (sttResult != null) {
            onSpeachRecognitionSuccess(sttResult);
        }
    }

    @SuppressLint("DefaultLocale")
    @UiThread
    void onSpeachRecognitionSuccess(String recognizedText) {
        // compare recognized text to current question answer, both lower-cased without dots and
        // apostrophes (Sphinx gives upper-case dictionary words)
        if (recognizedText.replaceAll("\\.", "").replaceAll("'", "").toLowerCase().trim().equals(
                currentSegment.getAnswer().replaceAll("\\.", "").replaceAll("'", "").toLowerCase().trim())) {
            questionText.setText(currentSegment.getAnswer());
            // Highlights the matching row; the next segment starts right away, and its
            // showQuestion later replaces this adapter.
            selectedOptionIndex = currentSegment.getIndexForAnswer();
            optionsAdapter.notifyDataSetChanged();
            skipToPlayNextSegment();
        } else {
            questionText.setText(recognizedText);
        }
    }

    static class OptionsAdapter extends ArrayAdapter<String> {

        private final RolePlayFragment fragment;

        public OptionsAdapter(RolePlayFragment fragment,
                Context context, int resource, String[] options) {
            super(context, resource, options);
            this.fragment = fragment;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            // Resource 0 clears the background, so a recycled convertView loses a highlight that
            // belonged to another row.
            int bgResId = position == fragment.selectedOptionIndex ? R.drawable.centerMenuItemPressedBg : 0;
            row.setBackgroundResource(bgResId);
            return row;
        }
    }
}
