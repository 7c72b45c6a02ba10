/*
 * Runs the native activity whose first fragment is the role-play screen, with Robolectric shadows
 * for the microphone and the media player. The microphone source paces reads at 16000 samples a
 * second and copies from the speech buffer, so speak can swap in a recording and wait until it has
 * been consumed, after which the source gives silence. The question audio is registered with
 * ShadowMediaPlayer as lasting 3000 ms, and the fragment's private player is reached by reflection
 * to check its state. Tests check the recognised text, the options listed, the highlight drawn for
 * a matching answer, and that questions follow their audio.
 */
package com.ef.efekta;

import static com.ef.efekta.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.nativeactivities.RolePlayFragment;
import com.ef.efekta.nativeactivities.RolePlayFragment_;
import com.ef.efekta.services.asr.RecognizerTask;
import com.ef.efekta.util.LocalPathResolver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The role-play test screen with Sphinx: the microphone is Robolectric's AudioRecord, fed with a
 * recording of an option (src/test/resources/speech, see README).
 */
@RunWith(RobolectricTestRunner.class)
public class RolePlayTest {
    /** What the microphone hears, at the pace of real time; silence once it is over. */
    private volatile ShortBuffer speech = ShortBuffer.allocate(0);

    @After
    public void tearDown() {
        // Removes the microphone source so it does not outlive this test.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void sphinxAnswerWithTheRightOptionHighlightsItAndMovesOnAWrongOneDoesNot() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                try {
                    // Sleeps as long as the samples last at 16000 a second: 1600 samples take 100
                    // ms; the long operand keeps the product from overflowing an int.
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException e) {
                    // When interrupted it reports no samples read.
                    return 0;
                }
                // The whole request is zeroed first, so whatever the recording does not fill is
                // silence.
                Arrays.fill(buf, offset, offset + size, (short) 0);
                // Reads the volatile field once, so one call copies from a single buffer even if
                // speak swaps it meanwhile.
                ShortBuffer s = speech;
                // Advances the buffer's position; speak waits for it to run out.
                s.get(buf, offset, Math.min(size, s.remaining()));
                // Always reports the full size as read, silence included.
                return size;
            }
        });
        NativeActivity_ activity = Robolectric.setupActivity(NativeActivity_.class);
        RolePlayFragment_ fragment = (RolePlayFragment_) activity.getFragmentManager().findFragmentById(R.id.fragment1);
        assertNotNull(fragment);
        View screen = fragment.getView();
        ListView options = (ListView) screen.findViewById(R.id.questionListView);
        TextView said = (TextView) screen.findViewById(R.id.questionText);
        // Registers the question audio for this path as 3000 ms long with no preparation delay.
        String audio = LocalPathResolver.getOfflinePackageDir() + "/app/roleplay/question.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(audio), new HashMap<>()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));

        assertTrue(screen.findViewById(R.id.playButton).performClick());
        waitFor(() -> options.getAdapter() != null);
        // The grammar's public rule is named after the role-play, as a step's is after its activity.
        assertTrue(new String(Files.readAllBytes(Paths.get(RecognizerTask.getTempLmPath())))
                .contains("public <roleplay-sample> = <sentences>;"));
        // The questions layout is visible and fully opaque.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.questionsLayout).getVisibility());
        assertEquals(1, screen.findViewById(R.id.questionsLayout).getAlpha(), 0);
        assertEquals("Good morning, Thank you, See you later", rows(options));
        // The highlight shows until the next question's audio ends: it is read when it is drawn.
        int highlight = ((ColorDrawable) activity.getDrawable(R.drawable.centerMenuItemPressedBg)).getColor();
        List<String> drawn = new ArrayList<>();
        // Each data change records the heard text, the selected index, whether the first row
        // carries the highlight colour, and the second row's background.
        options.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                Drawable first = options.getAdapter().getView(0, null, options).getBackground();
                drawn.add(said.getText() + ", " + fragment.selectedOptionIndex + ", "
                        + (first instanceof ColorDrawable && ((ColorDrawable) first).getColor() == highlight) + ", "
                        + options.getAdapter().getView(1, null, options).getBackground());
            }
        });

        speak(screen, "roleplay-thank-you.raw");
        waitFor(() -> said.getText().length() > 0);
        // This answer is shown in upper case but selects nothing: the index stays -1, the options
        // stay and the list reports no change.
        assertEquals("THANK YOU", said.getText().toString());
        assertEquals(-1, fragment.selectedOptionIndex);
        assertEquals("Good morning, Thank you, See you later", rows(options));
        assertTrue(drawn.isEmpty());

        speak(screen, "roleplay-good-morning.raw");
        waitFor(() -> rows(options).equals("I am fine, Nice to meet you"));
        // Exactly one change was drawn before the next options: the first row selected and
        // highlighted, the second without a background; afterwards the selection is back to -1.
        assertEquals(Arrays.asList("Good morning, 0, true, null"), drawn);
        assertEquals(-1, fragment.selectedOptionIndex);
    }

    @Test
    public void nextWhileASegmentPlaysShowsTheNextQuestionOnlyWhenItsAudioHasEnded() throws Exception {
        NativeActivity_ activity = Robolectric.setupActivity(NativeActivity_.class);
        RolePlayFragment_ fragment = (RolePlayFragment_) activity.getFragmentManager().findFragmentById(R.id.fragment1);
        View screen = fragment.getView();
        ListView options = (ListView) screen.findViewById(R.id.questionListView);
        String audio = LocalPathResolver.getOfflinePackageDir() + "/app/roleplay/question.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(audio), new HashMap<>()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The player is read before Play so its state can be checked afterwards.
        MediaPlayer player = player(fragment);

        assertTrue(screen.findViewById(R.id.playButton).performClick());
        waitFor(player::isPlaying);
        assertTrue(screen.findViewById(R.id.nextButton).performClick());
        waitFor(() -> options.getAdapter() != null);
        // After Next the following question's options are listed and the player has completed, so
        // the question changed only after the audio ended.
        assertEquals("I am fine, Nice to meet you", rows(options));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(player).getState());
    }

    @Test
    public void leavingTheScreenReleasesItsPlayer() throws Exception {
        ActivityController<NativeActivity_> screen = Robolectric.buildActivity(NativeActivity_.class).setup();
        MediaPlayer player = player(screen.get().getFragmentManager().findFragmentById(R.id.fragment1));
        screen.pause().stop().destroy();
        // END is the state a MediaPlayer enters once released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    private static MediaPlayer player(Object fragment) throws ReflectiveOperationException {
        // The field is declared on RolePlayFragment, not on the generated subclass, so it is
        // looked up there.
        Field field = RolePlayFragment.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(fragment);
    }

    /** Presses Sphinx, says the recording, presses Done. */
    private void speak(View screen, String recording) throws IOException {
        TextView said = (TextView) screen.findViewById(R.id.questionText);
        // Clearing the text lets the caller wait for the new result by its length.
        said.setText("");
        ShortBuffer s = read(recording);
        assertTrue(screen.findViewById(R.id.speakSphinxButton).performClick());
        // The recording is swapped in only after the press, so it begins while listening.
        speech = s;
        // Consumption runs in real time, so this waits about as long as the recording lasts.
        waitFor(() -> !s.hasRemaining());
        assertTrue(screen.findViewById(R.id.speakSphinxButton).performClick());
    }

    /** Read from the source folder: the build filters the test resources, which would garble it. */
    private static ShortBuffer read(String recording) throws IOException {
        byte[] pcm = Files.readAllBytes(Paths.get("src/test/resources/speech", recording));
        // Reads the bytes as 16-bit little-endian samples; a trailing odd byte is left out.
        return ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
    }

    private static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Joins the items' strings with a comma and a space.
            s.append(i > 0 ? ", " : "").append(list.getAdapter().getItem(i));
        }
        return s.toString();
    }
}
