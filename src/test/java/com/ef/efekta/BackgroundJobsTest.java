/*
 * Drives the app's screenless jobs in Robolectric against a test server whose data folder each
 * test may edit. Each test logs in as anna, then changes either the server's files through write,
 * or the app's network, clock stamps or activity state. It then polls with waitFor until the app's
 * stores show the result: the push queue and tracking log in shared preferences, the efekta.log
 * file, or the server's state json files. tearDown detaches the application's lifecycle callbacks
 * before pausing every dashboard login opened, so no test's bus subscribers run into the next
 * test.
 */
package com.ef.efekta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ef.efekta.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.model.ActivityRef;
import com.ef.efekta.model.Course;
import com.ef.efekta.model.LessonRef;
import com.ef.efekta.model.Level;
import com.ef.efekta.model.StepRef;
import com.ef.efekta.model.UnitRef;
import com.ef.efekta.model.scoring.ActivityProgress;
import com.ef.efekta.model.scoring.LocalActivityProgressCreator;
import com.ef.efekta.services.ConnectivityService;
import com.ef.efekta.services.ConnectivityState;
import com.ef.efekta.services.ConnectivityStateEvent;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.LifecycleActions;
import com.ef.efekta.services.PullTimestamp;
import com.ef.efekta.services.ScoreService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.services.UnzipResult;
import com.ef.efekta.services.StudySession;
import com.ef.efekta.services.StudySessionResponse;
import com.ef.efekta.services.storage.PullStateStorage;
import com.ef.efekta.services.sync.SyncEntity;
import com.ef.efekta.services.sync.SyncService;
import com.ef.efekta.services.sync.SyncTask;
import com.ef.efekta.uiadapter.CourseUiProxy;
import com.ef.efekta.uiadapter.LessonItem;
import com.ef.efekta.uiadapter.StepItem;
import com.ef.efekta.util.LocalPathResolver;
import com.ef.efekta.util.LogoutUtils;
import com.ef.efekta.widget.AlertDialogFactory;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The jobs that run without a screen of their own: progress push and pull, tracking, connectivity,
 * the download sync, the resume checks and the background/foreground notices, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends AgainstStandIn {
    /**
     * One day in ms, 86,400,000. As a long it keeps 30 * DAY (2,592,000,000) and 36 * DAY from
     * overflowing an int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * The server path shared by course 201's archives; the tests append content/level_... or
     * media/lesson_... file names.
     */
    private static final String PACKAGES = "/juno/mobileoffline/courses/course_201/";

    /**
     * Every dashboard login opened, so tearDown can pause each one.
     */
    private final List<DashboardActivity_> dashboards = new ArrayList<>();

    @After
    public void tearDown() {
        // The bus outlives the test: the dashboards leave it, without the app's background timer.
        Application app = RuntimeEnvironment.getApplication();
        // The application object itself is the callbacks object, hence the cast. Removing it first
        // means the pauses below are not seen by the app.
        app.unregisterActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) app);
        for (DashboardActivity_ dashboard : dashboards) {
            try {
                // Pausing makes each dashboard leave the bus. A dashboard the test already left
                // paused throws here instead.
                ShadowInstrumentation.getInstrumentation().callActivityOnPause(dashboard);
            } catch (IllegalArgumentException alreadyPaused) {
                // it had left the bus
            }
        }
    }

    @Test
    public void scoresGoToTheStandInInBatchesOfAtMost25AndWaitWhileItIsDown() throws IOException {
        login();
        List<String[]> activities = activitiesOfTheLevel();
        commit(activities.get(0), 80, null);
        // Waits until the first score is both on the server and out of the queue, so the counts
        // below start from a known state.
        waitFor(() -> storedScores().size() == 1 && pushQueue().isEmpty());

        server.stop();
        for (int i = 1; i <= 30; i++) {
            commit(activities.get(i), 80, null);
        }
        // With the server down every push fails, so the queue holds one entry per commit: 30.
        assertEquals(30, pushQueue().size());

        server.start();
        // This push carries the 30 queued progresses plus this one, 31 in all. With at most 25 a
        // batch, that takes at least two batches, for example 25 and 6.
        commit(activities.get(31), 80, null);
        waitFor(() -> pushQueue().isEmpty());
        // 1 before the outage, 30 during it and 1 after make 32 distinct activities.
        assertEquals(32, storedScores().size());
        // What the app sent, one batch a line of its own log.
        List<Integer> batches = new ArrayList<>();
        for (String line : log("Will send serialized batch of progresses")) {
            // Counts the activities in a batch. With limit -1 the split keeps trailing empty
            // pieces, so n occurrences give n + 1 pieces; for example, 3 ids give 4 pieces and a
            // count of 3.
            batches.add(line.split("\"activity_id\"", -1).length - 1);
        }
        // A largest batch of exactly 25 shows that the 31 were split and that no batch went over
        // the limit.
        assertEquals(Integer.valueOf(25), Collections.max(batches));
    }

    @Test
    public void pulledScoresMergeByTheRuleAndUpdateTheUnit() throws IOException {
        DashboardActivity_ dashboard = login();
        StudySession session = session();
        // A nonzero hash means the first pull after login has finished, so the pull started by the
        // resume below is a new one.
        waitFor(() -> dashboard.levelFragment != null && session.getPullStateStorage().getPullLastHash() != 0);
        ScoreService scores = session.getScoreService();
        String version = level().getContentVersion();
        // Local scores of 50, 90 and 90 for three activities of unit 1101, none yet on the server.
        scores.commit("1101", LocalActivityProgressCreator.createLocalProgress("activity!41011", 50, 1, null, version),
                LocalActivityProgressCreator.createLocalProgress("activity!41012", 90, 1, null, version),
                LocalActivityProgressCreator.createLocalProgress("activity!41013", 90, 1, null, version));
        assertFalse(lesson2101().isPassed());
        assertEquals(StepItem.StepState.NEW, lesson2101().getSteps().get(1).getStepState());
        // Scores of another device on the stand-in.
        write("state/scores.json", "{\"anna\":{\"41011\":{\"score\":80},\"41012\":{\"score\":75},"
                + "\"41013\":{\"score\":60,\"content\":\"tablet\"},\"41014\":{\"score\":85}}}");

        // The session resume starts a pull of the server's scores.
        assertTrue(LifecycleActions.performSessionResumeActions(dashboard));
        waitFor(() -> lesson2101().isPassed());
        // The expected values show the merge. 41011 takes the higher remote 80 over 50. 41012
        // keeps its local 90 over 75. 41013 takes the remote 60 and its content over the local 90.
        // 41014, unknown locally, is added at 85.
        assertEquals(80f, scores.getActivityResult("activity!41011").getValue(), 0);
        assertEquals(90f, scores.getActivityResult("activity!41012").getValue(), 0);
        assertEquals(60f, scores.getActivityResult("activity!41013").getValue(), 0);
        assertEquals("tablet", scores.getActivityProgress("activity!41013").getContent());
        assertEquals(85f, scores.getActivityResult("activity!41014").getValue(), 0);
        // Index 1 is the lesson's second step, NEW before the pull and PERFECT after it.
        assertEquals(StepItem.StepState.PERFECT, lesson2101().getSteps().get(1).getStepState());
    }

    @Test
    public void trackedEventsAreStoredAndSentInGroupsOfTen() throws IOException {
        DashboardActivity_ dashboard = login();
        waitFor(() -> dashboard.levelFragment != null);
        LanguageSettingsFragment_ languages = new LanguageSettingsFragment_();
        // As the settings panel opens it.
        dashboard.getSupportFragmentManager().beginTransaction().replace(R.id.settingsFragmentContainer, languages)
                .addToBackStack(null).commit();
        dashboard.getSupportFragmentManager().executePendingTransactions();
        // Clicking position 1 of the language list logs a ChangeLanguage event, type 5.
        languages.languageListView.performItemClick(null, 1, 1);
        waitFor(() -> trackedLocally().contains(5));
        // Adds an End and a Start. The logout and the second login below add a Logout and a Login.
        toBackgroundAndBack(dashboard);
        LogoutUtils.logoutCurrentUser();
        DashboardActivity_ again = login();
        pause(again);
        // After the pause, ten logs are kept locally and nothing has been sent.
        waitFor(() -> trackedLocally().size() == 10);
        assertTrue(sentToTheStandIn().isEmpty());

        ShadowInstrumentation.getInstrumentation().callActivityOnResume(again);
        // The resume sends the ten stored logs as one group. Since ten were stored before it, the
        // one log left locally is new, which makes the eleven counted below.
        waitFor(() -> sentToTheStandIn().size() == 10 && trackedLocally().size() == 1);
        List<Integer> all = new ArrayList<>(sentToTheStandIn());
        all.addAll(trackedLocally());
        Collections.sort(all);
        // Start 1, End 2, Login 3, Logout 4, ChangeLanguage 5
        assertEquals(Arrays.asList(1, 1, 1, 1, 2, 2, 2, 3, 3, 4, 5), all);
    }

    @Test
    public void thePingDecidesOnlineAndDownloadsWaitOfflineOrOnCellularData() throws IOException {
        DashboardActivity_ dashboard = login();
        SyncService sync = ServiceProvider.getSyncService();
        ConnectivityService connectivity = ServiceProvider.getConnectivityService();
        // Waits until the last media package of the first sync is done, so the first sync is
        // finished before the network changes.
        waitFor(() -> dashboard.levelFragment != null && sync.isSynced(PACKAGES + "media/lesson_2108_1.zip"));
        String level2 = PACKAGES + "content/level_302_1.zip";
        SyncRecorder downloads = new SyncRecorder();
        // Records only what the sync service reports for level 302's content package.
        sync.setSyncTaskProgressListener(downloads, level2);

        network(ConnectivityManager.TYPE_WIFI);
        waitFor(() -> connectivity.getConnectivityState() == ConnectivityState.ONLINE);
        network(ConnectivityManager.TYPE_MOBILE);
        // Cellular data keeps the app online but stops downloads, which is reported to the
        // listener as NOT_ON_WIFI.
        waitFor(() -> connectivity.getConnectivityState() == ConnectivityState.ONLINE_NO_DOWNLOADS);
        assertTrue(connectivity.isAppOnline());
        waitFor(() -> downloads.errors.contains(SyncService.SyncListener.Error.NOT_ON_WIFI));
        // Changing level still succeeds while downloads are held back.
        assertEquals(StudySessionResponse.SUCCESS, session().changeLevel(1));

        server.stop();
        network(ConnectivityManager.TYPE_MOBILE);
        // A connected network on which the server does not answer counts as not online.
        waitFor(() -> connectivity.getConnectivityState() == ConnectivityState.NOT_ONLINE_CONNECTED_BUT_NO_INTERNET);
        assertFalse(connectivity.isAppOnline());
        waitFor(() -> downloads.errors.contains(SyncService.SyncListener.Error.OFFLINE));

        // The check is retried every 10 s while the stand-in does not answer.
        server.start();
        // Still on the mobile network, so the state goes back to online without downloads and the
        // level content stays unfinished.
        waitFor(() -> connectivity.getConnectivityState() == ConnectivityState.ONLINE_NO_DOWNLOADS);
        assertFalse(downloads.completed);

        // Allowing cellular data and re-evaluating lets the held download finish, and the state
        // becomes fully ONLINE.
        ServiceProvider.getAppStorage().setUseCellularDataSetting(true);
        connectivity.reevaluateConnectivity();
        waitFor(() -> downloads.completed);
        assertEquals(ConnectivityState.ONLINE, connectivity.getConnectivityState());
        // A lesson file of level 2 shows that the level content package was unpacked.
        assertTrue(new File(LocalPathResolver.getOfflinePackageDir(), "troopres/lessons/2201.json").isFile());
    }

    @Test
    public void contentAndMediaAreDownloadedAndUnpackedAndAFailingPackageDoesNotBlockTheRest() throws IOException {
        // Lesson 2102's media package cannot be saved while a folder stands in its place.
        File offline = new File(LocalPathResolver.getOfflinePackageDir());
        // The path where lesson 2102's media archive would be saved, made a directory before login
        // starts the sync.
        File blocked = new File(offline, "lesson_2102_1.zip");
        assertTrue(blocked.mkdirs());
        SyncRecorder last = new SyncRecorder();
        // lesson_2108 is the last media package of the level, so its completion marks the end of
        // the first pass.
        ServiceProvider.getSyncService().setSyncTaskProgressListener(last, PACKAGES + "media/lesson_2108_1.zip");

        login();
        waitFor(() -> last.completed);
        assertTrue(new File(offline, "troopres/lessons/2108.json").isFile());
        // Every lesson's media of unit 1 is unpacked except the blocked 2102.
        for (int lesson : new int[] {2101, 2103, 2104, 2105, 2106, 2107, 2108}) {
            assertTrue(new File(offline, "res/" + lesson + "/mediares").isDirectory());
        }
        assertTrue(new File(offline, "res/2108/mediares/41093.wav").isFile());
        assertFalse(new File(offline, "res/2102").exists());
        assertEquals(Integer.valueOf(100), last.progress.get(last.progress.size() - 1));
        // The test expects errors on this listener even though its own package completed.
        assertFalse(last.errors.isEmpty());

        // With the folder gone, the sync service retries 2102 without a new login.
        assertTrue(blocked.delete());
        // Synced once unpacked and its archive deleted.
        waitFor(() -> ServiceProvider.getSyncService().isSynced(PACKAGES + "media/lesson_2102_1.zip"));
        assertTrue(new File(offline, "res/2102/mediares/41024.wav").isFile());
        // No archive is left in the folder, so each was deleted after unpacking.
        assertEquals(Collections.emptyList(), Arrays.asList(offline.list((dir, name) -> name.endsWith(".zip"))));
    }

    @Test
    public void theLevelContentDownloadGoesOnWhenTheMediaAreCancelled() {
        SyncService sync = ServiceProvider.getSyncService();
        String content = PACKAGES + "content/level_301_1.zip";
        // As a lesson's reload of its content does while the level content downloads.
        sync.setSyncTaskProgressListener(new SyncRecorder() {
            @Override
            public void onProgress(ProgressType type, int percent, String message) {
                if (progress.isEmpty()) {
                    // Cancels all media downloads at the content package's first progress report.
                    // The waitFor below expects the content package to be synced anyway.
                    sync.cancelAllMedia();
                }
                super.onProgress(type, percent, message);
            }
        }, content);

        login();
        waitFor(() -> sync.isSynced(content));
    }

    @Test
    public void aDownloadStoppedByTwoConnectivityChangesIsQueuedAgainOnce() {
        SyncService sync = ServiceProvider.getSyncService();
        // The first constructor argument is passed as true and the level forbids syncing. Two such
        // changes in a row at the first progress stop the running content download.
        ConnectivityStateEvent noSync = new ConnectivityStateEvent(true, ConnectivityStateEvent.ConnectivityLevel.SYNC_NOT_ALLOWED);
        List<Boolean> completions = Collections.synchronizedList(new ArrayList<>());
        sync.setSyncTaskProgressListener(new SyncRecorder() {
            @Override
            public void onProgress(ProgressType type, int percent, String message) {
                if (progress.isEmpty()) {
                    sync.onStateChange(noSync);
                    sync.onStateChange(noSync);
                }
                super.onProgress(type, percent, message);
            }

            @Override
            public void onComplete() {
                completions.add(true);
            }
        }, PACKAGES + "content/level_301_1.zip");

        login();
        // Content goes before media.
        waitFor(() -> sync.isSynced(PACKAGES + "media/lesson_2108_1.zip"));
        // Exactly one completion: the stopped download was queued again once, not once per change.
        assertEquals(1, completions.size());
    }

    @Test
    public void aCancelThatComesAsATaskCompletesLeavesItCompleted() {
        SyncEntity entity = new SyncEntity(PACKAGES + "media/lesson_2101_1.zip",
                LocalPathResolver.getOfflinePackageDir() + "/lesson_2101_1.zip", true, SyncEntity.Type.MEDIA, "lesson!2101");
        entity.setState(SyncEntity.State.COMPLETED);
        // The entity is already COMPLETED, and the cancel comes before run. The listener argument
        // is null.
        SyncTask task = new SyncTask(entity, null);
        task.cancel();

        task.run();
        // run keeps the completed result rather than turning it into a cancel.
        assertEquals(SyncTask.CompletionType.SUCCESS, task.getCompletionType());
        assertEquals(SyncEntity.State.COMPLETED, entity.getState());
    }

    @Test
    public void anUnzipRequestUnpacksTheArchiveIntoTheGivenFolder() throws IOException {
        File zip = folder.newFile("pack.zip");
        // An archive with one entry, a/b.txt, in a subfolder, holding the single byte "b".
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a/b.txt"));
            out.write("b".getBytes(StandardCharsets.UTF_8));
        }
        File target = folder.newFolder("pack");
        // A synchronized list, because the service's callback adds to it while waitFor reads it.
        List<UnzipResult> results = Collections.synchronizedList(new ArrayList<>());

        ServiceProvider.getUnzipService().addUnzipTask(zip.getPath(), target.getPath(), results::add);
        waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0).isOk());
        assertEquals(zip, results.get(0).getSrcZipFile());
        assertTrue(new File(target, "a/b.txt").isFile());
    }

    @Test
    public void afterADayTheSettingsAreFetchedAgainAndANewerLanguagePackIsApplied() throws IOException {
        DashboardActivity_ dashboard = login();
        waitFor(() -> dashboard.levelFragment != null);
        LanguageService languages = ServiceProvider.getLanguageService();
        AppStorage storage = ServiceProvider.getAppStorage();
        // The server now offers language version 1000_android with a changed Continue studying
        // text.
        write("settings.json", read("settings.json").replace("\"119_android\"", "\"1000_android\""));
        write("language/English.txt", read("language/English.txt").replace("\nContinue studying\n", "\nKeep on studying\n"));

        // The last check was 23 h 59 min ago, inside a day, so the resume does not fetch the
        // settings and the version stays 119_android.
        storage.setLastSettingsCheckTimeMillis(System.currentTimeMillis() - DAY + 60000);
        assertTrue(LifecycleActions.performAppResumeActions(dashboard));
        assertEquals("119_android", storage.getLanguageVersion());

        // The last check was 24 h 1 min ago, over a day, so the settings, the newer language pack
        // and its text are fetched, and the check time moves to now.
        storage.setLastSettingsCheckTimeMillis(System.currentTimeMillis() - DAY - 60000);
        assertTrue(LifecycleActions.performAppResumeActions(dashboard));
        assertEquals("1000_android", storage.getLanguageVersion());
        assertEquals("1000_android", storage.getSettings().getLanguageVersion());
        assertEquals("Keep on studying", languages.get(Str.LAN_CONTINUE_STUDYING));
        assertTrue(System.currentTimeMillis() - storage.getLastSettingsCheckTimeMillis() < 60000);
    }

    @Test
    public void theCourseUpdateCheckPicksUpANewCourseVersion() throws IOException {
        DashboardActivity_ dashboard = login();
        waitFor(() -> dashboard.levelFragment != null);
        Course before = session().getUserStorageReader().getActiveCourse();
        // Nothing changed on the server yet, so the check finds no update.
        assertFalse(LifecycleActions.checkUserCourseUpdate());

        // Changing a unit name in the course file changes the course the server serves, so the
        // check reports an update and stores a new version.
        write("courses/GE.json", read("courses/GE.json").replace("\"Hello!\"", "\"Hello again!\""));
        assertTrue(LifecycleActions.checkUserCourseUpdate());
        Course after = session().getUserStorageReader().getActiveCourse();
        assertNotEquals(before.getVersion(), after.getVersion());
        assertEquals("Hello again!", after.getCurrentLevel().getUnits()[0].get().getUnitName());
    }

    @Test
    public void longOfflineWarnsThenLogsOutAndAClockTurnedBackLogsOut() {
        DashboardActivity_ dashboard = login();
        PullStateStorage pulls = session().getPullStateStorage();
        waitFor(() -> dashboard.levelFragment != null && pulls.getPullLastHash() != 0);
        LanguageService languages = ServiceProvider.getLanguageService();
        long now = System.currentTimeMillis();

        // A last pull 30 days ago gives a warning whose text is formatted with 5, and the session
        // resume still succeeds.
        pulls.setLastPullTimestamp(new PullTimestamp(now - 30 * DAY));
        assertTrue(LifecycleActions.performSessionResumeActions(dashboard));
        assertEquals(String.format(languages.get(Str.LAN_VALIDATION_WARNING), 5), alertText());
        AlertDialogFactory.getIntance().dismissAlert();
        // The pull that followed reached the stand-in.
        waitFor(() -> pulls.getLastPullTimestamp().getTimeMillis() >= now);

        // A last pull a day in the future means the clock was turned back, and the resume fails
        // with the fatal message.
        pulls.setLastPullTimestamp(new PullTimestamp(System.currentTimeMillis() + DAY));
        assertFalse(LifecycleActions.performSessionResumeActions(dashboard));
        assertEquals(languages.get(Str.LAN_VALIDATION_FATAL), alertText());
        AlertDialogFactory.getIntance().dismissAlert();

        // A last pull 36 days ago makes the resume log the user out.
        pulls.setLastPullTimestamp(new PullTimestamp(now - 36 * DAY));
        assertFalse(LifecycleActions.performSessionResumeActions(dashboard));
        assertEquals(languages.get(Str.LAN_VALIDATION_LOGGING_OUT), alertText());
        assertLoggedOutToTheLoginScreen(dashboard);
    }

    @Test
    public void accessDeniedLogsOutToTheLoginScreenButAFailedConnectionDoesNot() throws IOException {
        DashboardActivity_ dashboard = login();
        waitFor(() -> dashboard.levelFragment != null && session().getPullStateStorage().getPullLastHash() != 0);
        // The stand-in no longer knows the session's user: every call that needs one gets 403.
        write("accounts.json", read("accounts.json").replace("\"userName\":\"anna\"", "\"userName\":\"anna2\""));
        List<String[]> activities = activitiesOfTheLevel();

        // The credit info takes a 403 without logging out; a push that cannot connect after
        // it does not log out either.
        session().updateUserCreditInfo();
        server.stop();
        commit(activities.get(0), 80, null);
        // The failed push shows in the app log once, and no alert or logout follows.
        waitFor(() -> log("Falied to push progress to the server.").size() == 1);
        // Runs anything posted to the main looper, so an alert it posted would show before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AlertDialogFactory.getIntance().isAlertShowing());
        assertTrue(ServiceProvider.getAppStorage().getCurrentUser().isLoggedIn());

        server.start();
        // With the server back, this push gets the 403 and starts the logout alert.
        commit(activities.get(1), 80, null);
        waitFor(() -> AlertDialogFactory.getIntance().isAlertShowing());
        assertEquals(ServiceProvider.getLanguageService().get(Str.LAN_LOG_OUT_MESSAGE), alertText());
        assertLoggedOutToTheLoginScreen(dashboard);
    }

    @Test
    public void twoSecondsAfterThePauseTheAppGoesToTheBackgroundAndComesBackEveryTime() throws InterruptedException {
        DashboardActivity_ dashboard = login();
        waitFor(() -> dashboard.levelFragment != null);
        LifecycleRecorder lifecycle = new LifecycleRecorder();
        ServiceProvider.getBus().register(lifecycle);

        // Another activity resumes within the grace period: the app never left.
        pause(dashboard);
        Thread.sleep(1000);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(dashboard);
        // The app enters the background only once two seconds have passed since the pause, so the
        // measured wait is at least 2000 ms.
        assertTrue(toBackgroundAndBack(dashboard) >= 2000);
        toBackgroundAndBack(dashboard);
        // The earlier one-second pause added no events; each call to toBackgroundAndBack added one
        // background and one foreground notice.
        assertEquals(Arrays.asList(AppLifecycleEvent.ENTER_BACKGROUND, AppLifecycleEvent.ENTER_FOREGROUND,
                AppLifecycleEvent.ENTER_BACKGROUND, AppLifecycleEvent.ENTER_FOREGROUND), lifecycle.events);
        // Start, Login at login, then End and Start for each time in the background.
        assertEquals(Arrays.asList(1, 1, 1, 2, 2, 3), sorted(trackedLocally()));
        ServiceProvider.getBus().unregister(lifecycle);
    }

    // -- the app's side

    private DashboardActivity_ login() {
        // The login used by every test that needs a session; the username anna also names the
        // shared preference files read below.
        DashboardActivity_ dashboard = StandIn.loginToDashboard("anna", "anna-pass");
        dashboards.add(dashboard);
        return dashboard;
    }

    private static StudySession session() {
        return ServiceProvider.getLoginService().getStudySession();
    }

    private static Level level() {
        return session().getUserStorageReader().getActiveCourse().getCurrentLevel();
    }

    /** [unit raw id, activity id] of each activity of the current level. */
    private static List<String[]> activitiesOfTheLevel() {
        List<String[]> activities = new ArrayList<>();
        for (UnitRef unit : level().getUnits()) {
            for (LessonRef lesson : unit.get().getLessons()) {
                for (StepRef step : lesson.get().getSteps()) {
                    for (ActivityRef activity : step.get().getActivities()) {
                        // The unit's raw id goes with each activity, because commit files the
                        // score under its unit.
                        activities.add(new String[] {unit.get().getRawId(), activity.getId()});
                    }
                }
            }
        }
        return activities;
    }

    /** Commits a score as StepActivity does when the page submits one. */
    private static void commit(String[] activity, int score, String content) {
        // The score is committed to the ScoreService under its unit, queued for the pusher, and
        // then a push is started asynchronously. The queue entry is what lets a failed push be
        // retried later.
        ActivityProgress progress = LocalActivityProgressCreator.createLocalProgress(activity[1], score, 1, content,
                level().getContentVersion());
        session().getScoreService().commit(activity[0], progress);
        session().getProgressPusher().addToPushQueue(progress);
        session().getProgressPusher().pushNowAsync();
    }

    private static Map<String, ?> pushQueue() {
        // The pusher's queue in this user's shared preferences; each entry is a queued progress,
        // and an empty map means everything was sent.
        return RuntimeEnvironment.getApplication().getSharedPreferences("progress_pusher_sp_anna", Context.MODE_PRIVATE).getAll();
    }

    private static LessonItem lesson2101() {
        // The first lesson of the active level's first unit, lesson 2101.
        return CourseUiProxy.getInstance().getActiveLevel().getUnits().get(0).getLessons().get(0);
    }

    /** Event types of the tracking logs the app still keeps. */
    private static List<Integer> trackedLocally() {
        List<Integer> types = new ArrayList<>();
        for (Object log : RuntimeEnvironment.getApplication().getSharedPreferences("track_service_sp_anna",
                Context.MODE_PRIVATE).getAll().values()) {
            // Each stored value is a JSON string. Gson reads its numbers into a Map as Double,
            // hence the Number cast.
            types.add(((Number) new Gson().fromJson((String) log, Map.class).get("eType")).intValue());
        }
        return types;
    }

    /** Pauses the activity, waits until the app is in the background and resumes it; the wait in ms. */
    private static long toBackgroundAndBack(DashboardActivity_ activity) {
        long paused = System.currentTimeMillis();
        // End events (type 2) before the pause, so the wait below needs a new one.
        int ends = Collections.frequency(trackedLocally(), 2);
        LifecycleRecorder lifecycle = new LifecycleRecorder();
        ServiceProvider.getBus().register(lifecycle);
        pause(activity);
        // The bus notice comes after the End event.
        waitFor(() -> Collections.frequency(trackedLocally(), 2) > ends && !lifecycle.events.isEmpty());
        ServiceProvider.getBus().unregister(lifecycle);
        long waited = System.currentTimeMillis() - paused;
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        // Runs what the resume posted to the main looper before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return waited;
    }

    private static void pause(DashboardActivity_ activity) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        // Runs what the pause posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the given network the active one and sends the system's connectivity broadcast. */
    private static void network(int type) {
        Context app = RuntimeEnvironment.getApplication();
        // The arguments are the detailed state, the network type, subtype 0, available and the
        // state, which make a connected network of the given type.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast makes the app check connectivity again. Idling the looper then delivers it
        // before the caller waits.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alertText() {
        // Idles first so a dialog posted to the main looper has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        return ((TextView) alert.findViewById(R.id.txtAlertText)).getText().toString();
    }

    private static void assertLoggedOutToTheLoginScreen(DashboardActivity_ dashboard) {
        // Closing the logout alert starts the move to the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
        // The logout leaves no study session and no logged-in user.
        assertNull(session());
        assertFalse(ServiceProvider.getAppStorage().getCurrentUser().isLoggedIn());
    }

    /** The lines of the app's log file that hold the text. */
    private static List<String> log(String text) {
        List<String> lines = new ArrayList<>();
        // Rereads the whole file on each call, so polling through waitFor sees lines written since
        // the last call.
        for (String line : readFile(new File(LocalPathResolver.getBaseDir(), "efekta.log")).split("\n")) {
            if (line.contains(text)) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static List<Integer> sorted(List<Integer> values) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(values);
        return values;
    }

    // -- the stand-in's side

    private Map<String, ?> storedScores() {
        File scores = new File(data, "state/scores.json");
        // Before the first push reaches the server there is no file, which counts as no scores.
        if (!scores.isFile()) {
            return Collections.emptyMap();
        }
        Map<?, ?> all = new Gson().fromJson(readFile(scores), Map.class);
        @SuppressWarnings("unchecked")
        Map<String, ?> mine = (Map<String, ?>) all.get("anna");
        // A file without an entry for anna also counts as no scores.
        return mine == null ? Collections.<String, Object>emptyMap() : mine;
    }

    /** Event types of the tracking logs the stand-in received. */
    private List<Integer> sentToTheStandIn() {
        File events = new File(data, "state/events.json");
        List<Integer> types = new ArrayList<>();
        if (events.isFile()) {
            // The server's file is an object with an events array, and each event carries eType.
            for (Object event : (List<?>) new Gson().fromJson(readFile(events), Map.class).get("events")) {
                types.add(((Number) ((Map<?, ?>) event).get("eType")).intValue());
            }
        }
        return types;
    }

    private String read(String name) {
        return readFile(new File(data, name));
    }

    private void write(String name, String text) throws IOException {
        File file = new File(data, name);
        // Creates missing folders, such as state/ before the server has written anything there.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String readFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Turned unchecked so helpers used inside waitFor lambdas need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Stands where StepActivity registers for a package's progress. */
    private static class SyncRecorder implements SyncService.SyncListener {
        /**
         * Written by the sync service's callbacks and read by the test's polls, hence the
         * synchronized lists and the volatile flag.
         */
        final List<Integer> progress = Collections.synchronizedList(new ArrayList<>());
        final List<Error> errors = Collections.synchronizedList(new ArrayList<>());
        volatile boolean completed;

        @Override
        public void onProgress(ProgressType type, int percent, String message) {
            progress.add(percent);
        }

        @Override
        public void onError(Error error) {
            errors.add(error);
        }

        @Override
        public void onComplete() {
            completed = true;
        }
    }

    public static final class LifecycleRecorder {
        final List<AppLifecycleEvent> events = Collections.synchronizedList(new ArrayList<>());

        @Subscribe
        public void onLifecycle(AppLifecycleEvent event) {
            events.add(event);
        }
    }
}
