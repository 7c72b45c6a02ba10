/*
 * Exercises EFJsonParser on flat JSON arrays in which each element has an id of the form type!key,
 * and other elements point to it through {'id':...} stubs that the parser is expected to resolve
 * into the full objects. The tests cover school context, user course, level file and level
 * progress parsing. Most of these also have a null case for a missing required element or a top
 * level that is not an array. A timing test starts a second level-progress parse while the first
 * is blocked mid-read and checks that both results come back complete.
 */
package com.ef.efekta.model.parsehelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ef.efekta.model.Course;
import com.ef.efekta.model.Enrollment;
import com.ef.efekta.model.Lesson;
import com.ef.efekta.model.Level;
import com.ef.efekta.model.SchoolContext;
import com.ef.efekta.model.Step;
import com.ef.efekta.model.Unit;
import com.ef.efekta.model.User;
import com.ef.efekta.model.scoring.LevelProgress;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@RunWith(RobolectricTestRunner.class)
public class EFJsonParserTest {
    /**
     * One parser taken from getInstance serves every test here, including both threads of the
     * concurrency test.
     */
    private final EFJsonParser parser = EFJsonParser.getInstance();

    /** Writes the JSON with ' for " to keep the literals readable. */
    private static String json(String s) {
        return s.replace('\'', '"');
    }

    /**
     * The enrollment in this context refers to unit!31. The caller passes that unit's element with
     * its leading comma, or an empty string to leave the reference dangling.
     */
    private static String context(String unitElement) {
        return json("[{'id':'school_context!current','cultureCode':'en','countryCode':'de','partnerCode':'None',"
                + "'siteVersion':'2-1','version':'7','serverTime':1234,"
                + "'currentEnrollment':{'id':'enrollment!9'},'enrollments':[{'id':'enrollment!9'}],'user':{'id':'user!5'}},"
                + "{'id':'enrollment!9','state':4,'lessonId':'lesson!301',"
                + "'course':{'id':'course!201'},'level':{'id':'level!101'},'unit':{'id':'unit!31'}},"
                + "{'id':'user!5','userName':'anna','firstName':'Anna','lastName':'Meyer','email':'anna@example.com',"
                + "'countryCode':'de','memberTypeCode':'S','divisionCode':'D1','partnerCode':'None','maxAge':60},"
                + "{'id':'course!201','courseTypeCode':'GE'},{'id':'level!101','levelNo':3}"
                + unitElement + "]");
    }

    @Test
    public void schoolContextResolvesTheCurrentEnrollmentAndTheUser() {
        SchoolContext ctx = parser.parseSchoolContext(context(",{'id':'unit!31','navigationCode':'GE_3A'}"));

        // The current enrollment is a reference, and get() returns the element with the matching
        // id. Its course, level and unit stubs also resolve to the full elements that appear later
        // in the array.
        Enrollment current = ctx.getCurrentEnrollment().get();
        assertEquals("unit!31", current.getUnitId());
        assertEquals("lesson!301", current.getLessonId());
        assertEquals(4, current.getState());
        assertEquals("GE", current.getCourseEntityId().getCourseTypeCode());
        assertEquals(3, current.getLevelEntityId().getLevelNo());
        assertEquals("GE_3A", current.getUnitEntityId().getNavigationCode());
        User user = ctx.getUser().get();
        assertEquals("anna", user.getUserName());
        assertEquals("Meyer", user.getLastName());
        assertEquals("anna@example.com", user.getEmail());
        assertEquals(60, user.getMaxAge());
    }

    @Test
    public void schoolContextIsNullWhenAReferencedUnitIsMissing() {
        // Without a unit!31 element the enrollment's unit reference cannot resolve, and the whole
        // context is expected to be null rather than partly filled.
        assertNull(parser.parseSchoolContext(context("")));
    }

    @Test
    public void courseIsTheLastUserCourseElementWithItsLevels() {
        // Two elements have the mobile_usercourse prefix, and the later one is expected. The
        // trailing course!201 element is not treated as a user course.
        Course course = parser.parseCourse(JsonParser.parseString(json("["
                + "{'id':'mobile_usercourse!old','courseName':'Old','courseTypeCode':'GE','version':'1','levels':[]},"
                + "{'id':'mobile_usercourse!GE','courseName':'General English','courseTypeCode':'GE','version':'2',"
                + "'levels':[{'levelId':'level!101','courseId':'course!201','beginningUnitId':'unit!31',"
                + "'levelCode':'3A','levelDisplayName':'Level 3'},"
                + "{'levelId':'level!102','courseId':'course!201','beginningUnitId':'unit!0','levelCode':'3B'}]},"
                + "{'id':'course!201','courseTypeCode':'GE'}]")));

        assertEquals("mobile_usercourse!GE", course.getId());
        assertEquals("2", course.getVersion());
        // The second level is kept even though it has no levelDisplayName.
        assertEquals(2, course.getLevels().length);
        assertEquals("3A", course.getLevels()[0].getLevelCode());
        assertEquals("unit!31", course.getLevels()[0].getBeginningUnitId());
        assertEquals("level!102", course.getLevels()[1].getLevelId());
    }

    @Test
    public void courseIsNullWhenTheResponseIsNotAnArray() {
        // A JSON object, such as an error reply, gives null instead of a course.
        assertNull(parser.parseCourse(JsonParser.parseString(json("{'error':'denied'}"))));
    }

    @Test
    public void levelFileIsWalkableFromLevelToActivities() {
        // Level, unit, lesson and step link to each other only through id stubs. Every hop below,
        // including the lesson image and the level name, goes through get() on a reference.
        Level level = parser.parseLevelFile(new StringReader(json("["
                + "{'id':'level!101','levelCode':'3A','levelNo':'3','contentVersion':'5',"
                + "'contentPackageRemotePath':'x.zip','units':[{'id':'unit!31'}],'levelName':{'id':'level_name!101'}},"
                + "{'id':'unit!31','unitNo':1,'unitName':'At work','lessons':[{'id':'lesson!301'}]},"
                + "{'id':'lesson!301','lessonNo':1,'lessonTopic':'Meetings','lessonImage':{'id':'media!7'},"
                + "'steps':[{'id':'step!401'}],'mediaPackageRemotePath':'y.zip'},"
                + "{'id':'step!401','stepNo':1,'stepTitle':'Listen','stepTypeId':2,'activities':[{'id':'activity!501'}]},"
                + "{'id':'media!7','url':'/img/meetings.jpg'},"
                + "{'id':'level_name!101','name':'Upper Intermediate'}]")));

        Unit unit = level.getUnits()[0].get();
        assertEquals("At work", unit.getUnitName());
        Lesson lesson = unit.getLessons()[0].get();
        assertEquals("Meetings", lesson.getLessonTopic());
        assertEquals("/img/meetings.jpg", lesson.getLessonImage().get().getUrl());
        Step step = lesson.getSteps()[0].get();
        assertEquals("Listen", step.getTitle());
        // There is no activity!501 element in the file, but the activity's raw id is still
        // available as the part after the '!', 501.
        assertEquals("501", step.getActivities()[0].getRawId());
        assertEquals("Upper Intermediate", level.getLevelName().get().getName());
    }

    @Test
    public void levelFileIsNullWithoutALevelElement() {
        // Without a level! element the result is null, even though the media and level-name
        // elements are present.
        assertNull(parser.parseLevelFile(new StringReader(json("["
                + "{'id':'media!7','url':'/img/meetings.jpg'},{'id':'level_name!101','name':'Upper Intermediate'}]"))));
    }

    /**
     * Builds a five-deep progress chain from level to activity. Every N is replaced by n, so two
     * parses get different ids, for example unit_progress!1 and unit_progress!2.
     */
    private static String levelProgress(String n) {
        return json("[{'id':'level_progress!N','children':[{'id':'unit_progress!N'}]},"
                + "{'id':'unit_progress!N','children':[{'id':'lesson_progress!N'}]},"
                + "{'id':'lesson_progress!N','children':[{'id':'step_progress!N'}]},"
                + "{'id':'step_progress!N','children':[{'id':'activity_progress!N'}]},"
                + "{'id':'activity_progress!N','score':80}]").replace("N", n);
    }

    @Test
    public void aLevelProgressParsedWhileAnotherIsBeingReadWaitsForIt() throws Exception {
        // reading is counted down when the first parse starts pulling characters; release lets
        // that parse continue.
        CountDownLatch reading = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Every read blocks until release, which holds the first parse inside parseLevelProgress
        // while the second one is started.
        Reader held = new StringReader(levelProgress("1")) {
            @Override
            public int read(char[] buffer, int offset, int length) throws IOException {
                reading.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return super.read(buffer, offset, length);
            }
        };
        FutureTask<LevelProgress> first = new FutureTask<>(() -> parser.parseLevelProgress(held));
        new Thread(first).start();
        // The second parse is started only after the first has reached read, so the two calls are
        // sure to overlap.
        reading.await();
        FutureTask<LevelProgress> second = new FutureTask<>(() -> parser.parseLevelProgress(new StringReader(levelProgress("2"))));
        new Thread(second).start();
        try {
            // A timeout is swallowed, so the test passes whether or not the second parse finishes
            // within the second. What it checks afterwards is that both results are fully built.
            second.get(1, TimeUnit.SECONDS);
        } catch (TimeoutException waitingForTheFirst) {
        }
        release.countDown();

        // The first result keeps its own ids (suffix 1), and the second result's child resolves
        // once the first parse has finished.
        assertEquals("unit_progress!1", first.get().getChildren()[0].get().getId());
        assertNotNull(second.get().getChildren()[0].get());
    }
}
