/*
 * Drives the step screen against the stub server: each test logs in, taps a lesson tile and step
 * row on the first unit's page, and builds StepActivity_ from the intent the dashboard started.
 * The page's side is played by calling the WebViewClient with etready, etbottombar, etsubmit,
 * etna, etactivitystatus, etproxypost, etconnectivity and etaudio URLs, and the app's replies are
 * read from the WebView's last loaded URL. The page helper runs the main looper after every call,
 * so replies posted to it are in place before the next assertion. Some tests edit the server's
 * accounts.json or scores before logging in, and scores are checked both locally and on the
 * server.
 */
package com.ef.efekta;

import static com.ef.efekta.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.mediaproxy.EFVideoPlayer;
import com.ef.efekta.mediaproxy.Enums;
import com.ef.efekta.mediaproxy.MediaProxy;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.uiadapter.CourseUiProxy;
import com.ef.efekta.util.LocalPathResolver;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The step player (StepActivity_) against the stand-in server. The WebView runs no page here, so
 * each test plays the page's side: it calls the activity's WebViewClient with the URLs the page
 * would navigate to and reads the javascript: URLs the app loads back.
 */
@RunWith(RobolectricTestRunner.class)
public class StepPlayerTest extends AgainstStandIn {
    /**
     * Set by openStep; every helper that reads the screen or the WebView depends on it.
     */
    private StepActivity_ step;

    /**
     * Moving the enrolment to unit 1102 keeps the login from downloading the first unit's media,
     * so opening lesson 2102 has to download it. The stored score of 90 makes 41021 already
     * passed, so the page opens at 41022.
     */
    @Test
    public void tappingAStepRowOpensItAndLoadsItsFirstActivityNotYetPassedOnceDownloaded() throws Exception {
        // Enrolled in the second unit, so the login fetches no media of the first unit's lessons;
        // of step 3103 (lesson 2102: activities 41021, 41022) the first activity is passed already.
        File accounts = new File(data, "accounts.json");
        // Replaces the account's enrolled unit in place in the server's data copy before anyone
        // logs in.
        Files.write(accounts.toPath(), new String(Files.readAllBytes(accounts.toPath()), StandardCharsets.UTF_8)
                .replace("\"unit\":1101", "\"unit\":1102").getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(new File(data, "state").toPath());
        Files.write(new File(data, "state/scores.json").toPath(), ("{\"anna\":{\"41021\":{\"score\":90,"
                + "\"minutesSpent\":1,\"siteVersion\":\"1\",\"startDateTime\":1,\"updated\":1}}}")
                .getBytes(StandardCharsets.UTF_8));
        DashboardActivity_ dashboard = StandIn.loginToDashboard("anna", "anna-pass");
        // Waits until 41021's stored progress has loaded, so the chooser can show it as passed.
        waitFor(() -> firstUnitPage(dashboard) != null && ServiceProvider.getLoginService().getStudySession()
                .getScoreService().getActivityProgress("activity!41021") != null);
        // The app's background queue is held, so the step screen is seen before the download.
        CountDownLatch held = new CountDownLatch(1);
        // AsyncTask.execute runs on AsyncTask's serial executor, so the app's work queued behind
        // this blocking task cannot run until the latch opens or 60 seconds pass.
        AsyncTask.execute(() -> {
            try {
                held.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // The latch is released in finally, so the download can go on even when an assertion in
        // the block fails.
        try {
            // Tile 1 is the upper right tile, which leads to lesson 2102; row 0 is its first step,
            // step 3103.
            openStep(dashboard, 1, 0);
            assertEquals("step!3103", CourseUiProxy.getInstance().getActiveStep().getId());
            assertEquals("lesson!2102", CourseUiProxy.getInstance().getActiveLesson().getId());
            assertEquals(CourseUiProxy.getInstance().getActiveStep().getTitle(), step.titleText.getText().toString());
            assertEquals(3, step.activityChooser.getChildCount());
            assertEquals("Passed", step.activityButtons.get(0).getContentDescription());
            assertEquals("2", step.activityButtons.get(1).getText().toString());
            assertEquals(View.VISIBLE, step.statusText.getVisibility());
            assertEquals(language().get(Str.LAN_DOWNLOADING_LESSON), step.statusText.getText().toString());
            // No URL has been loaded while the download is held, so the page has not been opened
            // yet.
            assertNull(lastUrl());
        } finally {
            held.countDown();
        }
        waitFor(() -> lastUrl() != null);
        // The first load is the full index URL pointing at 41022, the first activity without a
        // pass.
        assertEquals(StepActivity.INDEX_URL + "#activity/2102/41022?c=culturecode=en", lastUrl());
        assertEquals(100, step.progressBar.getProgress());
        assertEquals(View.GONE, step.statusText.getVisibility());
        File offline = new File(LocalPathResolver.getOfflinePackageDir());
        assertTrue(new File(offline, "troopres/lessons/2102.json").isFile());
        assertTrue(new File(offline, "res/2102/mediares/41022.wav").isFile());
    }

    @Test
    public void pageEventsShowTheBarAndASubmittedScoreIsStoredAndPushed() {
        openStep(0, 0);
        // The page reports that it has finished loading; the app answers by showing the common
        // source on the web and keeping the loading overlay up until etready.
        shadowOf(step.webView).getWebViewClient().onPageFinished(step.webView, lastUrl());
        idle();
        assertEquals("javascript:window.showCommonceSourceOnWeb(true)", lastUrl());
        assertEquals(View.VISIBLE, step.loadingOverlay.getVisibility());

        page("etready://");
        assertEquals("javascript:window.ET.NA.Activity.playMedia();", lastUrl());
        assertEquals(View.GONE, step.loadingOverlay.getVisibility());

        // CHECK (1) and RETRY (2) shown, only RETRY enabled
        page("etbottombar://bitmapShow=3&bitmapEnable=2");
        // Bit i of bitmapShow and bitmapEnable controls child i of the bar: 3 is binary 11, so
        // children 0 and 1 are shown, and 2 is binary 10, so only child 1 is enabled.
        ViewGroup bar = (ViewGroup) step.findViewById(R.id.bottomBarView);
        for (int i = 0; i < bar.getChildCount(); i++) {
            assertEquals(i < 2 ? View.VISIBLE : View.INVISIBLE, bar.getChildAt(i).getVisibility());
            assertEquals(i == 1, bar.getChildAt(i).isEnabled());
        }
        // Clicking child 1 reports its bit value 2 back to the page.
        bar.getChildAt(1).performClick();
        assertEquals("javascript:window.ET.NA.BOTTOMBAR.clicked(2)", lastUrl());

        // A score of 85.9 is stored as 85, so the fraction is dropped rather than rounded up to
        // 86.
        submit(41011, "85.9");
        assertEquals(85, (int) step.scoreService.getActivityProgress("activity!41011").getScore());
        assertTrue(step.scoreService.getActivityResult("activity!41011").isPassed());
        assertEquals("Passed", step.activityButtons.get(0).getContentDescription());
        // The push to the server happens later than the local store, so the test polls the
        // server's merged progress until the activity appears.
        waitFor(() -> serverActivity(41011) != null);
        JsonObject pushed = serverActivity(41011);
        assertEquals(85, pushed.get("score").getAsInt());
        assertEquals(4, pushed.get("state").getAsInt());
    }

    /**
     * 69 fails and 70 passes, so the pass mark is 70 inclusive. etactivitystatus answers setById
     * with 0 for an activity that has not passed and 1 for one that has.
     */
    @Test
    public void anActivityPassesFromSeventyAndThePageIsToldSo() {
        openStep(0, 0);
        submit(41011, "69");
        submit(41012, "70");

        assertFalse(step.scoreService.getActivityResult("activity!41011").isPassed());
        // A button for an activity that has not passed shows its number; a passed one is labelled
        // "Passed".
        assertEquals("1", step.activityButtons.get(0).getText().toString());
        assertEquals("Passed", step.activityButtons.get(1).getContentDescription());
        page("etactivitystatus://41011");
        assertEquals("javascript:window.ET.NA.ActivityStatus.setById(41011, 0)", lastUrl());
        page("etactivitystatus://41012");
        assertEquals("javascript:window.ET.NA.ActivityStatus.setById(41012, 1)", lastUrl());
    }

    /**
     * An activity button changes only the location hash; the overlay stays up until the page
     * reports it is ready. Next, shown by bit 64, moves on to the following activity.
     */
    @Test
    public void activityButtonsAndNextMoveThePageToThatActivity() {
        openStep(0, 0);
        // Button index 2 is the third activity, 41013, so currentActivityIndex becomes 2 and the
        // indicator reads act3.
        step.activityButtons.get(2).performClick();
        idle();
        assertEquals(hash(41013), lastUrl());
        assertEquals(2, step.currentActivityIndex);
        assertEquals("com.ef.efekta.englishtown:id/act3", step.activityIndicator.getContentDescription());
        assertEquals(View.VISIBLE, step.loadingOverlay.getVisibility());

        step.activityButtons.get(0).performClick();
        idle();
        assertEquals(hash(41011), lastUrl());
        submit(41011, "100");
        page("etbottombar://bitmapShow=64&bitmapEnable=64");
        // 64 is 1 << 6, so Next is child 6 of the bar.
        View next = ((ViewGroup) step.findViewById(R.id.bottomBarView)).getChildAt(6);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals("javascript:window.ET.NA.BOTTOMBAR.clicked(64)", lastUrl());
        idle();
        assertEquals(hash(41012), lastUrl());
        assertEquals("com.ef.efekta.englishtown:id/act2", step.activityIndicator.getContentDescription());
    }

    /**
     * Next on the last activity clears the hash and shows the summary with one tick for the passed
     * 41011. Retry reloads the step, the primary button moves on to step 3102, whose own summary
     * has no primary button, and close finishes the activity.
     */
    @Test
    public void summaryAfterTheLastActivityOffersRetryNextStepAndClose() {
        openStep(0, 0);
        submit(41011, "90");
        step.activityButtons.get(2).performClick();
        idle();
        page("etna://{\"sendReference\":\"Choose%20the%20right%20word.\"}");
        page("etbottombar://bitmapShow=64&bitmapEnable=64");
        ((ViewGroup) step.findViewById(R.id.bottomBarView)).getChildAt(6).performClick();
        idle();

        // Clearing the hash with an empty string is how the page is left when the summary replaces
        // it.
        assertEquals("javascript:window.location.hash = '' ;", lastUrl());
        assertEquals(View.VISIBLE, step.findViewById(R.id.summaryView).getVisibility());
        assertEquals(View.INVISIBLE, step.activityContainer.getVisibility());
        assertFalse(step.commonSourceView.isShown());
        assertEquals(language().get(Str.LAN_SUMMARY_TITLE_ALMOST_THERE), text(R.id.summaryTitleTextView));
        assertEquals(List.of(R.drawable.activity_summary_tick, R.drawable.activity_summary_no_tick,
                R.drawable.activity_summary_no_tick), ticks());
        assertEquals(View.VISIBLE, step.findViewById(R.id.primaryButton).getVisibility());

        step.findViewById(R.id.retryButton).performClick();
        idle();
        // Retry loads the full index URL at the step's first activity, not just a hash change.
        assertEquals(StepActivity.INDEX_URL + "#activity/2101/41011?c=culturecode=en", lastUrl());
        assertEquals(View.GONE, step.findViewById(R.id.summaryView).getVisibility());
        assertEquals(View.VISIBLE, step.activityContainer.getVisibility());

        step.findViewById(R.id.summary).performClick();
        idle();
        step.findViewById(R.id.primaryButton).performClick();
        idle();
        // The same activity now shows step 3102 with its two activities and points the page at
        // 41014.
        assertEquals("step!3102", step.step.getId());
        assertEquals(step.step.getTitle(), step.titleText.getText().toString());
        assertEquals(2, step.activityChooser.getChildCount());
        assertEquals(hash(41014), lastUrl());
        assertEquals(View.GONE, step.findViewById(R.id.summaryView).getVisibility());

        step.findViewById(R.id.summary).performClick();
        idle();
        assertEquals(View.GONE, step.findViewById(R.id.primaryButton).getVisibility());
        step.findViewById(R.id.closeButton).performClick();
        assertTrue(step.isFinishing());
    }

    /**
     * The title and subtitle follow how many of the three activities have passed: none gives keep
     * trying with "pass 2 more", one gives almost there with "pass 1 more" and a white icon, two
     * give congratulations with a green icon, and all three give perfect with three ticks.
     */
    @Test
    public void summaryStateFollowsTheShareOfPassedActivities() {
        openStep(0, 0);
        LanguageService language = language();
        assertEquals(language.get(Str.LAN_SUMMARY_TITLE_KEEP_TRYING), summaryTitle());
        assertEquals(String.format(language.get(Str.LAN_PASS_X_MORE), 2), text(R.id.summarySubtitleTextView));
        submit(41013, "75");
        assertEquals(language.get(Str.LAN_SUMMARY_TITLE_ALMOST_THERE), summaryTitle());
        assertEquals(language.get(Str.LAN_PASS_1_MORE), text(R.id.summarySubtitleTextView));
        assertEquals(R.drawable.activity_summary_icon_white, summaryIcon());
        submit(41011, "80");
        assertEquals(language.get(Str.LAN_CONGRATULATIONS), summaryTitle());
        assertEquals(R.drawable.activity_summary_icon_green, summaryIcon());
        assertEquals(language.get(Str.LAN_SUMMARY_PASS_NORMAL), text(R.id.summarySubtitleTextView));
        submit(41012, "95");
        assertEquals(language.get(Str.LAN_PERFECT), summaryTitle());
        assertEquals(language.get(Str.LAN_SUMMARY_PASS_MAX), text(R.id.summarySubtitleTextView));
        assertEquals(3, ticks().stream().filter(id -> id == R.drawable.activity_summary_tick).count());
    }

    /**
     * Collects the shadow of every MediaPlayer the app creates, so the audio check can find the
     * one playing the requested file.
     */
    @Test
    public void pageServicesAnswerThePage() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        openStep(0, 0);

        page("etconnectivity://");
        // Connectivity is answered asynchronously, so the test polls for the reply rather than
        // reading it right away.
        waitFor(() -> lastUrl().startsWith("javascript:window.ET.NA.Connectivity"));
        assertEquals("javascript:window.ET.NA.Connectivity(1)", lastUrl());

        String post = "etproxypost://services/school/query?q=school_context!current";
        page(post);
        waitFor(() -> lastUrl().startsWith("javascript:window.ET.NA.PROXY.post"));
        // A query path is answered with the server's JSON array, passed back to the page together
        // with the original URL.
        assertTrue(lastUrl(), lastUrl().startsWith("javascript:window.ET.NA.PROXY.post('" + post + "','[{\"id\":\"school_context!current\""));

        String wav = LocalPathResolver.getOfflinePackageDir() + "/res/2101/mediares/41012.wav";
        assertTrue(new File(wav).isFile());
        // Registers a 500 ms duration and no preparation delay for the file, so the shadow player
        // can be prepared and started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav), new ShadowMediaPlayer.MediaInfo(500, 0));
        // The relative path 2101/mediares/41012.wav resolves under the offline package's res
        // directory.
        page("etaudio://play:2101/mediares/41012.wav");
        assertTrue(players.stream().anyMatch(p -> DataSource.toDataSource(wav).equals(p.getDataSource())
                && p.getState() == ShadowMediaPlayer.State.STARTED));

        // The reference text is URL-decoded and the <b> tags are removed before it is shown.
        page("etna://{\"sendReference\":\"%3Cb%3EListen%3C%2Fb%3E%20and%20repeat.\"}");
        assertEquals(View.VISIBLE, step.commonSourceView.getVisibility());
        assertEquals("Listen and repeat.", text(R.id.commonSourceText));
    }

    /**
     * A non-query proxy path is posted and its JSON object is passed back; a path the server has
     * no answer for is answered with '{}'; with no active network, connectivity reports 0.
     */
    @Test
    public void proxyPostSendsOtherPathsAsJsonAndAnswersEmptyOnFailureAndConnectivityTellsOffline() {
        openStep(0, 0);
        String enroll = "etproxypost://services/school/action/enrollment/enroll?nodeType=3&node_id=unit%211102";
        page(enroll);
        waitFor(() -> lastUrl().startsWith("javascript:window.ET.NA.PROXY.post"));
        assertEquals("javascript:window.ET.NA.PROXY.post('" + enroll + "','{\"success\":true,\"unit\":\"unit!1102\"}');",
                lastUrl());

        String unknown = "etproxypost://services/school/action/nothing?a=b";
        page(unknown);
        waitFor(() -> lastUrl().contains(unknown));
        assertEquals("javascript:window.ET.NA.PROXY.post('" + unknown + "','{}');", lastUrl());

        // A null active network makes the device look offline for the next connectivity check.
        shadowOf((ConnectivityManager) step.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page("etconnectivity://");
        waitFor(() -> lastUrl().startsWith("javascript:window.ET.NA.Connectivity"));
        assertEquals("javascript:window.ET.NA.Connectivity(0)", lastUrl());
    }

    /**
     * Two sources are set before the first one has loaded; the WebView's parent must still hold
     * exactly one EFVideoPlayer.
     */
    @Test
    public void aSecondVideoSourceBeforeTheFirstHasLoadedKeepsOneVideoView() {
        openStep(0, 0);
        MediaProxy video = new MediaProxy(step.webView, Enums.MediaType.video);
        video.setSrc(LocalPathResolver.getOfflinePackageDir() + "/res/2101/mediares/41012.wav");
        video.setSrc(LocalPathResolver.getOfflinePackageDir() + "/res/2101/mediares/41013.wav");
        idle();
        ViewGroup container = (ViewGroup) step.webView.getParent();
        int players = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            players += container.getChildAt(i) instanceof EFVideoPlayer ? 1 : 0;
        }
        assertEquals(1, players);
    }

    /**
     * The qualifiers give a large landscape screen.
     */
    @Test
    @Config(qualifiers = "w960dp-h600dp-land")
    public void instructionsShownAgainFollowTheFinger() {
        openStep(0, 0);
        page("etna://{\"sendReference\":\"Listen%20and%20repeat.\"}");
        View panel = step.findViewById(R.id.commonSource);
        // settle advances the looper clock by a second so delayed work, such as animations,
        // finishes before the next touch.
        settle();
        // A touch on the panel's top left corner hides the instructions; the toggle shows them
        // again.
        press(panel);
        settle();
        assertEquals(View.GONE, step.commonSourceView.getVisibility());
        press(step.commonSourceToggle);
        settle();
        assertTrue(panel.isShown());

        float x = panel.getTranslationX();
        float y = panel.getTranslationY();
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        // The finger goes down at (+20, +20) and moves to (+50, +30), a move of 30 across and 10
        // down, and the panel's translation must change by the same amounts within half a pixel.
        window(MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20);
        window(MotionEvent.ACTION_MOVE, at[0] + 50, at[1] + 30);
        assertEquals(x + 30, panel.getTranslationX(), 0.5f);
        assertEquals(y + 10, panel.getTranslationY(), 0.5f);
    }

    /** Logs in, opens the step of the row in the lesson of the tile (0-3) of the first unit, waits for its page. */
    private void openStep(int tile, int row) {
        openStep(StandIn.loginToDashboard("anna", "anna-pass"), tile, row);
        waitFor(() -> lastUrl() != null && lastUrl().startsWith(StepActivity.INDEX_URL));
    }

    /** Taps the lesson tile (0-3) of the first unit and the step row, and opens the step screen. */
    private void openStep(DashboardActivity_ dashboard, int tile, int row) {
        // The unit's page is created asynchronously after login, so the test waits for it before
        // tapping.
        waitFor(() -> firstUnitPage(dashboard) != null);
        NewUnitFragment unit = firstUnitPage(dashboard);
        new View[] {unit.upperLeftTile, unit.upperRightTile, unit.lowerLeftTile, unit.lowerRightTile}[tile].performClick();
        // The step rows become clickable only after the looper has run the tile's click.
        idle();
        unit.getView().findViewById(new int[] {R.id.cm0, R.id.cm1, R.id.cm2}[row]).performClick();
        waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        // Fails early if the row started some other activity.
        assertEquals(StepActivity_.class.getName(), next.getComponent().getClassName());
        step = Robolectric.buildActivity(StepActivity_.class, next).setup().get();
        step.onWindowFocusChanged(true);
    }

    /**
     * Returns the first child fragment of the level fragment that is a NewUnitFragment for
     * unit!1101 and already has a view; otherwise null, including before the level fragment or its
     * list of fragments exists.
     */
    private static NewUnitFragment firstUnitPage(DashboardActivity_ dashboard) {
        if (dashboard.levelFragment == null || dashboard.levelFragment.getChildFragmentManager().getFragments() == null) {
            return null;
        }
        for (Fragment f : dashboard.levelFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof NewUnitFragment && f.getView() != null
                    && "unit!1101".equals(((NewUnitFragment) f).unitItem.getId())) {
                return (NewUnitFragment) f;
            }
        }
        return null;
    }

    /** Navigates the page to the URL, as the page's script would. */
    private void page(String url) {
        assertTrue(shadowOf(step.webView).getWebViewClient().shouldOverrideUrlLoading(step.webView, url));
        idle();
    }

    /**
     * The JSON is Base64 encoded into the etsubmit URL. The score string is inserted unquoted, so
     * "85.9" arrives as a number.
     */
    private void submit(int activityId, String score) {
        String json = "{\"activity_id\":" + activityId + ",\"score\":" + score + ",\"minutesSpent\":1,\"content\":\"\"}";
        page("etsubmit://" + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Opening the summary each time makes the view refresh with the current scores before it is
     * read.
     */
    private String summaryTitle() {
        step.findViewById(R.id.summary).performClick();
        idle();
        return text(R.id.summaryTitleTextView);
    }

    private int summaryIcon() {
        // Layer 1 of the summary button's background is the state icon; the resource id it was
        // created from identifies which icon is shown.
        return shadowOf(((LayerDrawable) step.findViewById(R.id.summary).getBackground()).getDrawable(1)).getCreatedFromResId();
    }

    /**
     * One resource id per checkmark, in order, so the test can compare tick and no-tick patterns.
     */
    private List<Integer> ticks() {
        ViewGroup group = (ViewGroup) step.findViewById(R.id.checkmarkViewGroup);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            ids.add(shadowOf(((ImageView) group.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        return ids;
    }

    /** The stand-in's merged progress element of the activity, or null. */
    private static JsonObject serverActivity(int activityId) {
        // Runs the query on the test thread through the app's web service, against the merged
        // progress of level GE_1.
        RequestParams params = new RequestParams();
        params.put("q", "merged_progress!level;GE_1");
        String body = ServiceProvider.getEfWebService()
                .post("services/school/query", params.getEntity(), "application/x-www-form-urlencoded").getData();
        for (JsonElement e : new JsonParser().parse(body).getAsJsonArray()) {
            // Matched by the id merged_progress!activity;<activityId>, so for 41011 the id is
            // merged_progress!activity;41011.
            if (e.getAsJsonObject().get("id").getAsString().equals("merged_progress!activity;" + activityId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String hash(int activityId) {
        // The script the app loads to move the page within lesson 2101 without reloading it.
        return "javascript:window.location.hash = 'activity/2101/" + activityId + "?c=culturecode=en';";
    }

    private String lastUrl() {
        // Only the most recent load is kept, so assertions must read it straight after the action
        // they check.
        return shadowOf(step.webView).getLastLoadedUrl();
    }

    private String text(int id) {
        return ((TextView) step.findViewById(id)).getText().toString();
    }

    private static LanguageService language() {
        return ServiceProvider.getLanguageService();
    }

    /** Puts a finger down on the view's top left corner, as the window passes it on. */
    private void press(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        window(MotionEvent.ACTION_DOWN, at[0], at[1]);
    }

    private void window(int action, float x, float y) {
        // Down time and event time are both 0; the event goes through the decor view so the
        // window's normal touch dispatch decides which view receives it, and it is recycled
        // afterwards.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        step.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private static void settle() {
        // Moves the looper clock forward by one second, running delayed tasks that fall due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void idle() {
        // Runs only the tasks that are already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
