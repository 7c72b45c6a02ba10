/*
 * Serves a fixed in-memory course so the course screens can run without the login service or
 * stored user data. The constructor builds every object once, the getters hand back those same
 * objects, and afterwards only activate and activateLevelByIndex change state. The same step list
 * backs every lesson and the same lesson list backs every unit, so a change to one step shows up
 * under all of them.
 */
package com.ef.efekta.uiadapter;

import com.ef.efekta.uiadapter.StepItem.StepState;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class DummyDataUiAdapter extends AbstractCourseUiAdapter{

    private int activeLevelIndex;
    /**
     * Ids use the "kind!name" form that Item.getRawId splits, so this course's raw id is "some".
     */
    private CourseItem courseInfo = new CourseItem("course!some", "General Course", "A course that teach you anything");
    private List<StepItem> steps;
    private List<LessonItem> lessons;
    private List<UnitItem> units;
    private UnitItem activeUnit;
    private int activeUnitIndex;
    private LessonItem activeLesson;
    private StepItem activeStep;
    private List<LevelItemIdentifier> levelList;
    private LevelItem activeLevel;

    public DummyDataUiAdapter(){
        // If the URL cannot be parsed this stays null, and every lesson is then built with a null
        // image.
        URL exampleImage = null;
        try {
            exampleImage = new URL("https://images.example/flowers.jpg");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Arrays.asList gives fixed-size lists, so adding or removing items throws, though
        // replacing an element by index still works.
        steps = Arrays.asList(
                new StepItem("step!s1", "This is a step", "That teach you something", StepState.NEW, "Do a Action", null),
                new StepItem("step!s2", "This is a step", "That teach you something", StepState.STARTED, "Start", null));

        lessons = Arrays.asList(
                new LessonItem("lesson!l1", "First Lesson", "This is lesson number one", exampleImage, true, 89.5f, steps, null),
                new LessonItem("lesson!l2", "Second Lesson", "This is another lesson", exampleImage, false, 0f, steps, null),
                new LessonItem("lesson!l3", "Third Lesson", "This is lesson number three", exampleImage, true, 89.5f, steps, null),
                new LessonItem("lesson!l4", "Fourth Lesson", "This is another lesson", exampleImage, false, 0f, steps, null));

        units  = Arrays.asList(
                new UnitItem("unit!u1", "First Unit", "Learn the first thing", true, true, 89.5f, lessons),
                new UnitItem("unit!u2", "Second Unit", "Learn something more", false, false, 11f, lessons));
        activeUnit = units.get(0);
        activeUnitIndex = 0;
        activeLesson = lessons.get(0);
        activeStep = steps.get(0);
        levelList = Arrays.asList(
                new LevelItemIdentifier("level!l1", "Simple", false),
                new LevelItemIdentifier("level!l2", "Hard", false));
        // Its id equals that of the second levelList entry, and Item.equals compares ids only, so
        // the two count as the same level.
        activeLevel = new LevelItem("level!l2", "Hard", "Learn something hard", units, "", "");
    }

    @Override
    public CourseType getCourseType() {
        return CourseType.GE;
    }

    @Override
    public boolean isLevelPassNotificationEnabled() {
        return true;
    }

    @Override
    public String getChangeLevelLabelText() {
        return "Change Level";
    }

    @Override
    public String getHideLevelLabelText() {
        return "Hide Level";
    }

    @Override
    public String getRecommendFinishInOrderString() {
        return null;
    }

    @Override
    public String getSureChangeLevelString() {
        return null;
    }

    @Override
    public CourseItem getCourseInfo() {
        return courseInfo;
    }

    @Override
    public List<LevelItemIdentifier> getLevelList() {
        return levelList;
    }

    @Override
    public LevelItem getActiveLevel() {
        return activeLevel;
    }

    @Override
    public ActionResponse activateLevelByIndex(int levelIndex) {
        // Any index is accepted and stored only for getActiveLevelIndex; getActiveLevel keeps
        // returning the same level object.
        this.activeLevelIndex = levelIndex;
        return ActionResponse.OK;
    }

    @Override
    public void activeUserCourseUpdate() {

    }

    @Override
    public void activate(UnitItem unit, LessonItem lesson, StepItem step) {
        // Because the steps are shared, starting one here marks it STARTED in every lesson of
        // every unit, and then listeners are told about the given unit.
        step.setStepState(StepState.STARTED);
        notifyUnitUpdateListeners(unit);
    }

    @Override
    public void syncMediaForUnitAndNextNow() {}

    @Override
    public int getActiveUnitIndex() {
        // Reports index 0, the position of activeUnit in units.
        return 0;
    }

    @Override
    public UnitItem getActiveUnit() {
        return activeUnit;
    }

    @Override
    public synchronized StepItem getActiveStep() {
        return activeStep;
    }

    @Override
    public LessonItem getActiveLesson() {
        return activeLesson;
    }

    @Override
    public int getActiveLevelIndex() {
        return activeLevelIndex;
    }

    @Override
    public boolean isLessonMediaAvailable(LessonItem lesson) {
        return true;
    }

    @Override
    public boolean isLevelContentAvailable(LevelItem level) {
        return true;
    }

    @Override
    public String getExtraLogo() {
        return "";
    }

    @Override
    public void stop() {

    }
}
