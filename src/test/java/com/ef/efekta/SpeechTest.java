package com.ef.efekta;

import static com.ef.efekta.StandIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;

import com.ef.efekta.asr.textnormalizer.TextNormalizer;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Zip;
import com.ef.efekta.services.asr.ASRSyncService;
import com.ef.efekta.uiadapter.CourseUiProxy;
import com.ef.efekta.uiadapter.LessonItem;
import com.ef.efekta.util.LocalPathResolver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.regex.PatternSyntaxException;

/**
 * Speech recognition and recording in a step: the page's etna://{"asr":…} commands, with
 * recorded speech (src/test/resources/speech) played into the microphone, and what the page gets
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest extends AgainstStandIn {
    private static final String SOURCE = "{\"index\":0,\"sentence\":\"It's four o'clock\"},"
            + "{\"index\":1,\"sentence\":\"I like tea\"},{\"index\":2,\"sentence\":\"It's noon\"}";
    /** A dictionary in which "chai" sounds like "tea". */
    private static final String CHAI_DICTIONARY = "CHAI T IY\nFOUR F AO R\nI AY\nIT'S IH T S\nLIKE L AY K\nO'CLOCK AH K L AA K\n";

    /**
     * Set by openSpeakingStep; asr, say, awaitModel and awaitPage all read its webView or
     * asrSession, so a test must open a step before using them.
     */
    private StepActivity_ step;
    /** The scripts the app sent to the page, in order. */
    private final List<String> page = new ArrayList<>();

    /**
     * Runs after every test, including those that never opened a step, which is why the session is
     * reached through the application and not through step.
     */
    @After
    public void tearDown() throws IOException {
        // Reached through ASRSession.getInstance on the application, so this works even when step
        // was never set.
        ASRSession.getInstance(RuntimeEnvironment.getApplication()).sphinx.destroy();
        // Removes the Microphone that say installed, so no later test reads from it.
        ShadowAudioRecord.clearSource();
        // Constant's dictionary path stays that of the first test in this JVM: the default
        // dictionary goes back there, from the app's asset, for the tests after this one.
        try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("hub4wsj_sc_8k.zip")) {
            // Unpacking into the directory two levels above the dictionary file lets the archive's
            // own folders rebuild the path that getAsrGlobalDictPath points to.
            Zip.unpackToDir(asset, new File(ASRSyncService.getAsrGlobalDictPath()).getParentFile().getParent());
        }
    }

    @Test
    public void recognisesASentenceOfTheContext() throws IOException {
        openSpeakingStep();
        asr("{\"action\":\"setContext\",\"templateCode\":\"FlaExe\","
                + "\"allAsrTxt\":[\"It's four o'clock\",\"I like tea\",\"It's noon\"]}");
        // Read straight after the command, without waiting for the session's executor, so this
        // assertion needs the grammar file to be written by the time setContext returns.
        String grammar = new String(Files.readAllBytes(Paths.get(step.asrSession.lmPath)), StandardCharsets.UTF_8);
        assertTrue(grammar, grammar.contains("<e0> = IT'S FOUR O'CLOCK;\n<e1> = I LIKE TEA;\n<e2> = IT'S NOON;"));

        say("i_like_tea", "FlaExe", SOURCE);

        assertEquals("javascript:ET.NA.ASR.asrComplete({\"result\":\"success\", \"index\":1, \"sentence\":\"I like tea\"})",
                page.get(page.size() - 1));
    }

    /**
     * The same unmatched utterance gets a different reply depending on templateCode: FlaExe
     * answers an error with an empty reason, while LngComp answers success with index -1 and an
     * empty sentence and word list.
     */
    @Test
    public void aSentenceNotInTheContextIsAMiss() throws IOException {
        openSpeakingStep();
        asr("{\"action\":\"setContext\",\"templateCode\":\"FlaExe\","
                + "\"allAsrTxt\":[\"It's four o'clock\",\"I like tea\",\"It's noon\"]}");
        say("good_morning", "FlaExe", SOURCE);
        assertEquals("javascript:ET.NA.ASR.asrComplete({\"result\":\"error\", \"reason\":\"\"})", page.get(page.size() - 1));

        // For a comprehension activity a miss is a success with no sentence.
        asr("{\"action\":\"setContext\",\"templateCode\":\"LngComp\","
                + "\"allAsrTxt\":[\"It's four o'clock\",\"I like tea\",\"It's noon\"]}");
        say("good_morning", "LngComp", SOURCE);
        assertEquals("javascript:ET.NA.ASR.asrComplete({\"result\":\"success\", \"index\":-1, \"sentence\":\"\", \"words\":[]})",
                page.get(page.size() - 1));
    }

    /**
     * Digits in a context sentence are spelled out ("4" becomes FOUR) and "_" becomes the <any>
     * rule. The reply still carries the source's original text, digit and underscore included, not
     * the normalised form.
     */
    @Test
    public void numbersAreSpelledOutAndABlankStandsForAnyWords() throws IOException {
        openSpeakingStep();
        asr("{\"action\":\"setContext\",\"templateCode\":\"RolePlayAudio\","
                + "\"allAsrTxt\":[\"It's 4 o'clock\",\"I like _\",\"It's noon\"]}");
        String grammar = new String(Files.readAllBytes(Paths.get(step.asrSession.lmPath)), StandardCharsets.UTF_8);
        assertTrue(grammar, grammar.contains("<e0> = IT'S FOUR O'CLOCK;\n<e1> = I LIKE <any>;\n"));
        String source = "{\"index\":0,\"sentence\":\"It's 4 o'clock\"},{\"index\":1,\"sentence\":\"I like _\"},"
                + "{\"index\":2,\"sentence\":\"It's noon\"}";

        say("its_four_oclock", "RolePlayAudio", source);
        assertEquals("javascript:ET.NA.ASR.asrComplete({\"result\":\"success\", \"index\":0, \"sentence\":\"It's 4 o'clock\"})",
                page.get(page.size() - 1));

        say("i_like_tea", "RolePlayAudio", source);
        assertEquals("javascript:ET.NA.ASR.asrComplete({\"result\":\"success\", \"index\":1, \"sentence\":\"I like _\"})",
                page.get(page.size() - 1));
    }

    /**
     * PlayingAudioTrack replaces AudioTrack here, so the bytes handed to playback can be compared
     * with the recorded file.
     */
    @Test
    @Config(shadows = PlayingAudioTrack.class)
    public void recordsWhileRecognisingAndPlaysTheRecordingBack() throws IOException {
        openSpeakingStep();
        asr("{\"action\":\"setContext\",\"templateCode\":\"LngComp\","
                + "\"allAsrTxt\":[\"It's four o'clock\",\"I like tea\",\"It's noon\"]}");
        say("i_like_tea", "LngComp", SOURCE);

        // say clears page before starting, so exactly two scripts are expected: recordingComplete
        // first, then asrComplete.
        assertEquals(2, page.size());
        // If the script does not have the recordingComplete('…') form, replaceFirst returns it
        // unchanged; the assertFalse below catches that case.
        String path = page.get(0).replaceFirst("^javascript:ET\\.NA\\.ASR\\.recordingComplete\\('(.*)'\\)$", "$1");
        assertFalse(page.get(0), path.equals(page.get(0)));
        assertEquals("javascript:ET.NA.ASR.asrComplete({\"result\":\"success\", \"index\":1, \"sentence\":\"I like tea\"})",
                page.get(1));
        byte[] speech = Files.readAllBytes(Paths.get("src/test/resources/speech/i_like_tea.pcm"));
        byte[] recorded = Files.readAllBytes(Paths.get(path));
        // The file must be longer than the speech, because the Microphone appends 8000 zero
        // samples and then keeps returning silence until stopRecording; its first speech.length
        // bytes must match the source file byte for byte.
        assertTrue(recorded.length > speech.length);
        assertArrayEquals(speech, Arrays.copyOf(recorded, speech.length));

        // played is static and shared by every AudioTrack, and page holds the earlier scripts, so
        // both are emptied before playback starts.
        PlayingAudioTrack.played.reset();
        page.clear();
        asr("{\"action\":\"startPlayback\",\"fileName\":\"" + path + "\"}");
        awaitPage("javascript:ET.NA.ASR.playbackComplete()");
        assertArrayEquals(recorded, PlayingAudioTrack.played.toByteArray());
    }

    /**
     * After a LngComp utterance has produced a recording, a FlaExe utterance reports
     * recordingComplete('null') as its first script rather than a path.
     */
    @Test
    public void aTemplateThatKeepsNoAudioAfterOneThatDidReportsNoRecording() throws IOException {
        openSpeakingStep();
        asr("{\"action\":\"setContext\",\"templateCode\":\"LngComp\","
                + "\"allAsrTxt\":[\"It's four o'clock\",\"I like tea\",\"It's noon\"]}");
        say("i_like_tea", "LngComp", SOURCE);

        asr("{\"action\":\"setContext\",\"templateCode\":\"FlaExe\","
                + "\"allAsrTxt\":[\"It's four o'clock\",\"I like tea\",\"It's noon\"]}");
        say("i_like_tea", "FlaExe", SOURCE);
        assertEquals("javascript:ET.NA.ASR.recordingComplete('null')", page.get(0));
    }

    /**
     * An unbalanced group in the rule text fails in the constructor with PatternSyntaxException,
     * and the no-argument constructor fails with IllegalStateException.
     */
    @Test
    public void aNormalizerWithoutValidRulesFailsWhenMade() {
        assertThrows(PatternSyntaxException.class, () -> new TextNormalizer("(a|b"));
        assertThrows(IllegalStateException.class, () -> new TextNormalizer());
    }

    @Test
    public void aNewDictionaryIsDownloadedInstalledAndUsedByTheNextContext() throws IOException {
        DashboardActivity_ dashboard = StandIn.loginToDashboard("anna", "anna-pass");
        setDictionary("Juno/MobileOffline/asr/cmu07a.ef.dic.{sha1}.zip");
        // The learner leaves the app and comes back a day later.
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(dashboard);
        waitFor(() -> ((EfektaApplication) dashboard.getApplication()).wasInBackground());
        // Setting the last check one millisecond further back than Prefs' interval makes it count
        // as overdue when the activity resumes.
        ServiceProvider.getAppStorage().setLastSettingsCheckTimeMillis(
                System.currentTimeMillis() - Prefs.getSettingsIntervalMillis() - 1);
        instrumentation.callActivityOnResume(dashboard);

        // The digest is stored as lowercase hex, which sha1 also produces, so the two strings can
        // be compared directly.
        waitFor(() -> sha1(CHAI_DICTIONARY).equals(ServiceProvider.getAppStorage().getASRLocalDictDigest()));
        assertEquals(CHAI_DICTIONARY, new String(Files.readAllBytes(Paths.get(ASRSyncService.getAsrGlobalDictPath())),
                StandardCharsets.UTF_8));
        openSpeakingStep(dashboard);
        asr("{\"action\":\"setContext\",\"templateCode\":\"FlaExe\",\"allAsrTxt\":[\"It's four o'clock\",\"I like chai\"]}");
        say("i_like_tea", "FlaExe", "{\"index\":0,\"sentence\":\"It's four o'clock\"},{\"index\":1,\"sentence\":\"I like chai\"}");
        assertEquals("javascript:ET.NA.ASR.asrComplete({\"result\":\"success\", \"index\":1, \"sentence\":\"I like chai\"})",
                page.get(page.size() - 1));
    }

    /**
     * The settings here name a SHA-1 that differs from the served file's digest. The download is
     * therefore unpacked but not installed: the global dictionary keeps the default entries and
     * the stored digest stays unchanged.
     */
    @Test
    public void aDictionaryThatDoesNotMatchItsSha1IsNotInstalled() throws IOException {
        // The settings name another SHA-1 than that of the dictionary the stand-in serves.
        setDictionary("Juno/MobileOffline/asr/cmu07a.ef.dic.{sha1}.zip?v=1." + sha1("another dictionary") + ".zip");
        // Only the login screen is opened; the test then waits for the dictionary download without
        // logging in.
        Robolectric.setupActivity(LoginActivity_.class);
        File unpacked = new File(LocalPathResolver.getAsrSyncDir(), "cmu07a.ef.dic");
        File zip = new File(LocalPathResolver.getAsrSyncDir(), "cmu07a.ef.dic.zip");
        AppStorage storage = ServiceProvider.getAppStorage();
        // The wait also ends if the digest was accepted, so a wrongly installed dictionary fails
        // the assertions below instead of timing out.
        waitFor(() -> unpacked.isFile() && !zip.exists() || sha1(CHAI_DICTIONARY).equals(storage.getASRLocalDictDigest()));
        // As the next setContext does; it waits for the update to end.
        ServiceProvider.getASRSyncService().applyUpdatedDict();

        String installed = new String(Files.readAllBytes(Paths.get(ASRSyncService.getAsrGlobalDictPath())), StandardCharsets.UTF_8);
        // COFFEE is absent from CHAI_DICTIONARY, so finding it shows the installed file is still
        // the default one.
        assertTrue(installed.contains("\nCOFFEE K AA F IY\n"));
        assertFalse(sha1(CHAI_DICTIONARY).equals(storage.getASRLocalDictDigest()));
        assertEquals(CHAI_DICTIONARY, new String(Files.readAllBytes(unpacked.toPath()), StandardCharsets.UTF_8));
    }

    /** The stand-in serves CHAI_DICTIONARY, and its settings name it at the given path. */
    private void setDictionary(String asrGlobalDictInfo) throws IOException {
        // The stub server serves this file at asr/cmu07a.ef.dic in its data copy.
        Files.write(new File(data, "asr/cmu07a.ef.dic").toPath(), CHAI_DICTIONARY.getBytes(StandardCharsets.UTF_8));
        Path settings = new File(data, "settings.json").toPath();
        String json = new String(Files.readAllBytes(settings), StandardCharsets.UTF_8);
        // The regex replaces the whole string value of asrGlobalDictInfo, whatever it was before;
        // the argument is inserted without escaping, so it must contain no quotes.
        Files.write(settings, json.replaceAll("\"asrGlobalDictInfo\":\"[^\"]*\"", "\"asrGlobalDictInfo\":\"" + asrGlobalDictInfo + "\"")
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns 40 lowercase hex characters: each of the 20 SHA-1 bytes is printed with %02x, so the
     * byte 0x0a becomes "0a" and not "a".
     */
    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Wrapped as AssertionError so callers, including waitFor lambdas, need not declare
            // the checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Logs in as anna first, so it also creates a fresh dashboard.
     */
    private void openSpeakingStep() {
        openSpeakingStep(StandIn.loginToDashboard("anna", "anna-pass"));
    }

    /** Opens the first lesson's speaking step from the dashboard, as its step row does. */
    private void openSpeakingStep(DashboardActivity_ dashboard) {
        // Taken from the active level, so it depends on the account's enrolment; index 1 is the
        // lesson's second step.
        LessonItem lesson = CourseUiProxy.getInstance().getActiveLevel().getUnits().get(0).getLessons().get(0);
        dashboard.startStep(lesson, lesson.getSteps().get(1));
        // getNextStartedActivity removes the intent from the queue, so it is read only once.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        step = Robolectric.buildActivity(StepActivity_.class, intent).setup().get();
        step.onWindowFocusChanged(true);
        // asr calls the WebViewClient directly, so nothing may be sent until the activity has set
        // one.
        waitFor(() -> shadowOf(step.webView).getWebViewClient() != null);
    }

    /** The page sends an ASR command. */
    private void asr(String command) {
        shadowOf(step.webView).getWebViewClient().shouldOverrideUrlLoading(step.webView,
                "etna://{\"asr\":" + command + "}");
    }

    /**
     * The page starts recording with the given source, the learner says the recording, and the
     * page stops recording; returns once the page got asrComplete.
     */
    private void say(String recording, String templateCode, String source) throws IOException {
        // Built before the source is installed, so a missing .pcm file fails with IOException
        // before any recording starts.
        Microphone microphone = new Microphone(recording);
        ShadowAudioRecord.setSource(microphone);
        // Waits for the model before starting, because setContext only queues work on the
        // session's executor.
        awaitModel();
        // Cleared after waiting but before starting, so page holds only the scripts for this
        // utterance.
        page.clear();
        asr("{\"action\":\"startRecording\",\"templateCode\":\"" + templateCode + "\",\"source\":[" + source + "]}");
        // done becomes true only after every speech sample and the half second of silence have
        // been read, so stopRecording arrives after the whole utterance has reached the
        // recogniser.
        waitFor(() -> microphone.done);
        asr("{\"action\":\"stopRecording\"}");
        awaitPage("javascript:ET.NA.ASR.asrComplete(");
    }

    /** Waits until the session has loaded the model for its context, as a learner would before speaking. */
    private void awaitModel() {
        // executor is a private field of ASRSession, so it is read through reflection. Blocking on
        // an empty task's future holds the test until that executor reaches it, past the tasks
        // submitted before it.
        try {
            Field executor = ASRSession.class.getDeclaredField("executor");
            executor.setAccessible(true);
            ((ExecutorService) executor.get(step.asrSession)).submit(() -> { }).get();
        } catch (ReflectiveOperationException | InterruptedException | ExecutionException e) {
            // Reflection or wait failures become AssertionError, so the test fails at this point.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper's due tasks one by one, keeping each ASR script sent to the page. */
    private void awaitPage(String prefix) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String last = shadowOf(step.webView).getLastLoadedUrl();
        long end = System.currentTimeMillis() + 60000;
        while (page.stream().noneMatch(s -> s.startsWith(prefix))) {
            // Fails after 60 seconds of real time.
            assertTrue("timed out waiting for " + prefix, System.currentTimeMillis() < end);
            // When nothing is due, background threads such as recognition may still post work, so
            // the loop sleeps 10 ms and checks again rather than stopping.
            if (looper.isIdle()) {
                sleep(10);
                continue;
            }
            looper.runOneTask();
            String url = shadowOf(step.webView).getLastLoadedUrl();
            if (url != last && url.startsWith("javascript:ET.NA.ASR.")) {
                page.add(url);
            }
            last = url;
        }
    }

    /**
     * Turns InterruptedException into AssertionError, so callers, including the recording thread
     * in Microphone, need no checked exception.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The microphone: a recording of speech and half a second of silence, then silence in real
     * time until recording stops.
     */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * The speech samples followed by 8000 zero samples.
         */
        private final short[] sound;
        /**
         * Next sample to hand out; advanced only by readInShortArray.
         */
        private int at;
        /**
         * Volatile because readInShortArray sets it on the recording thread while say polls it
         * from the test thread.
         */
        volatile boolean done;

        Microphone(String recording) throws IOException {
            ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(Paths.get("src/test/resources/speech/" + recording + ".pcm")));
            // capacity()/2 is the number of 16-bit samples; for example, 32000 bytes give 16000
            // speech samples plus 8000 silent ones, 24000 in all.
            sound = new short[bytes.capacity() / 2 + 8000];
            // Fills only the first part of the array, so the tail stays zero, which is the
            // silence.
            bytes.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sound, 0, bytes.capacity() / 2);
        }

        /**
         * Each read returns at most size samples and at most what remains. For example, with 100
         * samples left and size 1600, it returns 100; the next call finds the sound used up.
         */
        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
            if (at < sound.length) {
                int n = Math.min(size, sound.length - at);
                System.arraycopy(sound, at, buffer, offset, n);
                at += n;
                return n;
            }
            done = true;
            // Paces the silence at 16000 samples per second: a read of 1600 samples sleeps 100 ms,
            // so recording after the speech advances in roughly real time.
            sleep(size * 1000L / 16000);
            Arrays.fill(buffer, offset, offset + size, (short) 0);
            return size;
        }
    }

    /** The loudspeaker: keeps the 16-bit samples written to any AudioTrack, little-endian. */
    @Implements(AudioTrack.class)
    public static class PlayingAudioTrack extends ShadowAudioTrack {
        /**
         * Static, so all tracks write into one stream and the bytes stay there between uses; the
         * test resets it before each playback it checks.
         */
        static final ByteArrayOutputStream played = new ByteArrayOutputStream();

        @Implementation
        protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format,
                boolean isBlocking) {
            // Two bytes per sample in little-endian order, the same layout as the .pcm files, so 3
            // shorts become 6 bytes.
            ByteBuffer bytes = ByteBuffer.allocate(sizeInShorts * 2).order(ByteOrder.LITTLE_ENDIAN);
            bytes.asShortBuffer().put(audioData, offsetInShorts, sizeInShorts);
            // Locked because the audio thread writes while the test thread may reset or read the
            // stream.
            synchronized (played) {
                played.write(bytes.array(), 0, sizeInShorts * 2);
            }
            // Reports every sample as written, so the player never sees a short write.
            return sizeInShorts;
        }
    }
}
