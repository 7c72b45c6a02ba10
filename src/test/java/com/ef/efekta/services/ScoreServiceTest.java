/*
 * Drives ScoreService against a small parsed level and checks how activity scores roll up into
 * step, lesson and unit results. It also covers how stored passed states override computed
 * results, when a commit replaces stored progress and posts a UnitScoreUpdateEvent, and what
 * happens to a commit made while another thread holds a batch open. setUp builds the service with
 * a bus subscribed by this test and Gson stores in Robolectric shared preferences. The pull helper
 * sends a canned merged-progress reply through ScorePullService, using a proxy web service and a
 * same-thread executor, so merging and hash saving run inside the test call.
 */
package com.ef.efekta.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ef.efekta.Prefs;
import com.ef.efekta.model.Lesson;
import com.ef.efekta.model.Level;
import com.ef.efekta.model.Step;
import com.ef.efekta.model.Unit;
import com.ef.efekta.model.parsehelpers.EFJsonParser;
import com.ef.efekta.model.scoring.ActivityProgress;
import com.ef.efekta.model.scoring.LessonProgress;
import com.ef.efekta.model.scoring.LocalActivityProgressCreator;
import com.ef.efekta.model.scoring.PassAndSumScoresOnPercentagePassedResultStrategy;
import com.ef.efekta.model.scoring.PassOnPercentageSumScoresResultStrategy;
import com.ef.efekta.model.scoring.Result;
import com.ef.efekta.model.scoring.StepProgress;
import com.ef.efekta.model.scoring.UnitProgress;
import com.ef.efekta.model.scoring.UnitScoreUpdateEvent;
import com.ef.efekta.services.HttpRequest.Response;
import com.ef.efekta.services.HttpRequest.ResultCode;
import com.ef.efekta.services.storage.SharedPrefsGsonStore;
import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScoreServiceTest {
    // unit!1 = lesson!1 (step!1: activities 1-5, step!2: activity 6) + lesson!2 (step!3: activities 7-8)
    private static final String LEVEL = ("[{'id':'level!1','levelCode':'A','units':[{'id':'unit!1'}],'levelName':{'id':'level_name!1'}},"
            + "{'id':'unit!1','lessons':[{'id':'lesson!1'},{'id':'lesson!2'}]},"
            + "{'id':'lesson!1','lessonImage':{'id':'media!1'},'steps':[{'id':'step!1'},{'id':'step!2'}]},"
            + "{'id':'lesson!2','lessonImage':{'id':'media!1'},'steps':[{'id':'step!3'}]},"
            + "{'id':'step!1','activities':[{'id':'activity!1'},{'id':'activity!2'},{'id':'activity!3'},{'id':'activity!4'},{'id':'activity!5'}]},"
            + "{'id':'step!2','activities':[{'id':'activity!6'}]},"
            + "{'id':'step!3','activities':[{'id':'activity!7'},{'id':'activity!8'}]},"
            + "{'id':'media!1','url':'/i.png'},{'id':'level_name!1','name':'One'}]").replace('\'', '"');

    /**
     * Used only to turn hand-written JSON into pulled progress objects.
     */
    private final Gson gson = new Gson();
    /**
     * Filled by onUnitScore in the order the bus delivers events; the event tests assert on its
     * size and order.
     */
    private final List<UnitScoreUpdateEvent> events = new ArrayList<>();
    private ScoreService service;
    private AppPreferencesStorage userStorage;
    private Level level;
    private Unit unit;
    private Lesson lesson1, lesson2;
    private Step step1, step2;

    /**
     * Registered in setUp. Because the bus uses ThreadEnforcer.ANY, it can be called from any
     * thread, including the batch thread in the concurrency test.
     */
    @Subscribe
    public void onUnitScore(UnitScoreUpdateEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // As ServiceFactoryImpl.createScoreService / ServiceProvider.createKeyedObjectStore do.
        Bus bus = new Bus(ThreadEnforcer.ANY);
        // Registration comes before any commit, so the very first event is captured.
        bus.register(this);
        // Scores go to a preference file named from the user key plus the service class name,
        // which keeps them apart from the plain user preferences opened below.
        SharedPrefsGsonStore store = new SharedPrefsGsonStore(RuntimeEnvironment.getApplication()
                .getSharedPreferences("user1" + ScoreService.class.getName(), Context.MODE_PRIVATE), new Gson());
        // Unit and lesson share one strategy class and step uses another, each with a threshold
        // from Prefs. The tests expect activities to pass from 70, steps once 60 percent of their
        // activities have passed, and lessons and units only when all their children pass.
        service = new ScoreService(bus, store,
                new PassOnPercentageSumScoresResultStrategy(Prefs.getPassUnitPercentage()),
                new PassOnPercentageSumScoresResultStrategy(Prefs.getPassLessonPercentage()),
                new PassAndSumScoresOnPercentagePassedResultStrategy(Prefs.getPassStepPercentage()));
        // Holds the last pull hash that aPullWhoseMergeThrowsKeepsTheOldHash checks; the same
        // object is given to ScorePullService for two arguments.
        userStorage = new AppPreferencesStorage(new SharedPrefsGsonStore(RuntimeEnvironment.getApplication()
                .getSharedPreferences("user1", Context.MODE_PRIVATE), new Gson()));
        // Parsed with the real parser, so the unit, lesson and step objects carry the ids under
        // which the service stores progress.
        level = EFJsonParser.getInstance().parseLevelFile(new StringReader(LEVEL));
        unit = level.getUnits()[0].get();
        lesson1 = unit.getLessons()[0].get();
        lesson2 = unit.getLessons()[1].get();
        step1 = lesson1.getSteps()[0].get();
        step2 = lesson1.getSteps()[1].get();
    }

    /**
     * Builds a locally scored activity from its number; content stays null unless a test needs
     * answers attached, and the final argument is the same for every call.
     */
    private ActivityProgress local(int activity, int score, int minutes, String content) {
        return LocalActivityProgressCreator.createLocalProgress("activity!" + activity, score, minutes, content, "sv");
    }

    /**
     * Each activity is committed separately under the unit's raw id, with one minute spent, so
     * each one can post its own event.
     */
    private void score(int score, int... activities) {
        for (int activity : activities) {
            service.commit(unit.getRawId(), local(activity, score, 1, null));
        }
    }

    /**
     * Every pulled object has score 10 and points at the given node; only the state bits change
     * from test to test.
     */
    private <T> T pulled(String node, int state, Class<T> type) {
        return gson.fromJson("{\"id\":\"merged_progress!x\",\"state\":" + state + ",\"score\":10,\"node\":{\"id\":\"" + node + "\"}}", type);
    }

    /** Pulls the given merged progress reply with the given hash, as the score pull task does. */
    private void pull(String reply, int hash) {
        // The reply is parsed into a Response with ResultCode.OK and the given hash, as if it had
        // come back from the server.
        Response<?> response = new Response<>(EFJsonParser.getInstance().parseLevelProgress(
                new StringReader(reply.replace('\'', '"'))), ResultCode.OK, hash);
        // The dynamic proxy answers every EfWebService method with this one response, whichever
        // call the pull service makes.
        EfWebService web = (EfWebService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {EfWebService.class}, (proxy, method, args) -> response);
        // Runnable::run runs the pull on the calling thread, so an exception thrown by the merge
        // reaches the test directly.
        ScorePullService.pullLevelProgress(new ScorePullService(Runnable::run, web, service, userStorage, userStorage), "201", level);
    }

    private static void assertResult(boolean passed, float value, Result result) {
        assertEquals("passed", passed, result.isPassed());
        // Values come from weighted averages, so they are compared within 0.01.
        assertEquals("value", value, result.getValue(), 0.01f);
    }

    @Test
    public void activityPassesFromScore70() {
        // 70 passes and 69 fails, so the activity threshold includes 70 itself.
        score(70, 1);
        score(69, 2);

        assertResult(true, 70, service.getActivityResult("activity!1"));
        assertResult(false, 69, service.getActivityResult("activity!2"));
    }

    @Test
    public void stepPassesWhenSixtyPercentOfActivitiesPassed() {
        // A step's value is the share of its activities that passed, times 100. Two of five passed
        // gives 40, and the 69 adds nothing; once activity 3 scores 70, three of five gives 60 and
        // the step passes.
        score(100, 1, 2);
        score(69, 3);
        assertResult(false, 40, service.getStepResult(step1));

        score(70, 3);
        assertResult(true, 60, service.getStepResult(step1));
    }

    @Test
    public void lessonAndUnitPassOnlyWhenAllChildrenPassedAndAverageByChildCount() {
        score(100, 1, 2, 3, 7, 8); // step!1 60 (passed), step!2 0, step!3 100

        // Steps are weighted by activity count: step!1 at 60 over five activities and step!2 at 0
        // over one give 300/6 = 50. The lesson still fails because step!2 has not passed.
        assertResult(false, (60 * 5 + 0 * 1) / 6f, service.getLessonResult(lesson1));
        assertResult(true, 100, service.getLessonResult(lesson2));
        // Lessons are weighted by step count: lesson!1 has two steps and lesson!2 one, so (50*2 +
        // 100)/3 is about 66.67.
        assertResult(false, (50 * 2 + 100 * 1) / 3f, service.getUnitResult(unit));

        score(100, 6);
        // After activity 6, step!2 reaches 100, so lesson!1 becomes 400/6, about 66.67, and
        // passes. The unit becomes (66.67*2 + 100)/3, about 77.78, and passes because both lessons
        // have now passed.
        assertResult(true, (60 * 5 + 100 * 1) / 6f, service.getLessonResult(lesson1));
        assertResult(true, (400 / 6f * 2 + 100 * 1) / 3f, service.getUnitResult(unit));
    }

    @Test
    public void storedPassedStateForcesPassedAtEveryLevel() {
        // Pulled progress is stored as ScorePullService does: commit for activities, commitOverride above.
        service.commit("1", pulled("activity!1", 1, ActivityProgress.class)); // ONGOING only
        service.commit("1", pulled("activity!2", 5, ActivityProgress.class)); // ONGOING | PASSED
        // A pulled activity with score 10 passes only when its state carries the passed bit; the
        // 70 threshold does not decide it.
        assertResult(false, 10, service.getActivityResult("activity!1"));
        assertResult(true, 10, service.getActivityResult("activity!2"));

        // Overrides with state 4 are stored for step!2 and lesson!1, while step!1 gets none.
        service.commitOverride("1", pulled("step!2", 4, StepProgress.class));
        service.commitOverride("1", pulled("lesson!1", 4, LessonProgress.class));
        // step!1 has no override, so its result is computed: one of five activities passed, which
        // is 20. step!2 has no scored activities and a value of 0, yet it passes from its stored
        // state.
        assertResult(false, 20, service.getStepResult(step1));
        assertResult(true, 0, service.getStepResult(step2));
        // lesson!1 passes from its override even though step!1 fails. Its value is still computed
        // from the steps, (20*5 + 0*1)/6, about 16.67, and the override's score of 10 is not used.
        assertResult(true, 20 * 5 / 6f, service.getLessonResult(lesson1));
        // An override does not spread to siblings or parents: lesson!2 and the unit stay unpassed
        // until the unit gets its own override.
        assertEquals(false, service.getLessonResult(lesson2).isPassed());
        assertEquals(false, service.getUnitResult(unit).isPassed());

        service.commitOverride("1", pulled("unit!1", 4, UnitProgress.class));
        assertEquals(true, service.getUnitResult(unit).isPassed());
    }

    @Test
    public void commitReplacesOnlyOnHigherScoreOrContentAndPostsEvent() {
        // The first commit for an activity is stored and posts one event that carries the raw unit
        // id and is marked as the user's.
        service.commit("1", local(1, 80, 1, null));
        assertEquals(1, events.size());
        assertEquals("1", events.get(0).getRawUnitId());
        assertEquals(true, events.get(0).isUserCommitting());

        service.commit("1", local(1, 80, 2, null)); // equal score: kept
        service.commit("1", local(1, 50, 3, null)); // lower score: kept
        // minutesSpent shows which commit was kept: still the first one, with 1 minute, and no
        // further events were posted.
        assertEquals(1, service.getActivityProgress("activity!1").getMinutesSpent());
        assertEquals(1, events.size());

        // A higher score replaces the stored progress, as the 4 minutes show, and posts the second
        // event.
        service.commit("1", local(1, 90, 4, null));
        assertEquals(4, service.getActivityProgress("activity!1").getMinutesSpent());

        // With content attached, the lower score of 40 still replaces the 90 and posts the third
        // event.
        service.commit("1", local(1, 40, 5, "answers"));
        assertResult(false, 40, service.getActivityResult("activity!1"));
        assertEquals(3, events.size());
    }

    @Test
    public void aCommitWhileAnotherThreadsBatchIsOpenIsStoredAfterTheBatchAndPostedAsTheUsers() throws Exception {
        // As the score pull merges on its own thread while a step's score comes in.
        Thread pull = new Thread(() -> {
            // The batch is opened and an override is committed before the sleep, so the main
            // thread's commit arrives while the batch is open.
            service.beginBatchCommit();
            service.commitOverride("2", local(7, 90, 1, null));
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            service.endBatchCommit();
        });
        pull.start();
        // Spins until the pull thread reaches the timed wait of Thread.sleep, by which point
        // beginBatchCommit and commitOverride have both returned.
        while (pull.getState() != Thread.State.TIMED_WAITING) {
            Thread.yield();
        }
        // Right after commit returns, the score is readable, the batch's event for unit 2 is
        // already first in the list, and this commit's event follows it marked as the user's.
        service.commit("1", local(1, 80, 1, null));
        assertEquals(80, service.getActivityProgress("activity!1").getScore(), 0);
        assertEquals("2", events.get(0).getRawUnitId());
        assertEquals(true, events.get(1).isUserCommitting());
        pull.join();
    }

    @Test
    public void aPulledUnitWithoutNodeStillMergesItsLessons() {
        // The unit entry has state 4 but no node, so it cannot be tied to unit!1. Its lesson, step
        // and activity entries are still expected to merge.
        pull("[{'id':'merged_progress!level;1','node':{'id':'level!1'},'children':[{'id':'merged_progress!unit;1'}]},"
                + "{'id':'merged_progress!unit;1','state':4,'children':[{'id':'merged_progress!lesson;1'}]},"
                + "{'id':'merged_progress!lesson;1','state':4,'node':{'id':'lesson!1'},'children':[{'id':'merged_progress!step;1'}]},"
                + "{'id':'merged_progress!step;1','state':4,'node':{'id':'step!1'},'children':[{'id':'merged_progress!activity;1'}]},"
                + "{'id':'merged_progress!activity;1','state':5,'score':90,'node':{'id':'activity!1'}}]", 7);

        assertEquals(90, service.getActivityProgress("activity!1").getScore(), 0);
        // lesson!1 passes from the merged lesson state 4 even though only activity!1 has a score.
        assertEquals(true, service.getLessonResult(lesson1).isPassed());
    }

    @Test
    public void aPullWhoseMergeThrowsKeepsTheOldHash() {
        // The lesson names a step the reply does not hold.
        try {
            // The lesson's only child, merged_progress!step;9, has no element in the reply, and
            // the merge is expected to throw out of pull.
            pull("[{'id':'merged_progress!level;1','node':{'id':'level!1'},'children':[{'id':'merged_progress!unit;1'}]},"
                    + "{'id':'merged_progress!unit;1','state':1,'node':{'id':'unit!1'},'children':[{'id':'merged_progress!lesson;1'}]},"
                    + "{'id':'merged_progress!lesson;1','state':1,'node':{'id':'lesson!1'},'children':[{'id':'merged_progress!step;9'}]}]", 7);
            fail("the merge went through");
        } catch (RuntimeException mergeFailed) {
            // as the pull task's executor sees it
        }
        // The hash 7 from the failed reply is not saved, so the stored value keeps its initial 0.
        assertEquals(0, userStorage.getPullLastHash());
    }
}
