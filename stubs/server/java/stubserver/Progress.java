package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;

/**
 * Stands in for the school's progress store: computes the merged progress of one level
 * from the best score stored for each activity. Only nodes with at
 * least one scored activity are listed, so every child an element names is present; the level
 * element is always there.
 */
final class Progress {

    private static final int ONGOING = 1;
    private static final int PASSED = 4;
    private static final int ACTIVITY_PASS = 70;
    private static final int STEP_PASS_PERCENT = 60;

    private final Map<String, Object> scores;
    private final List<Object> elements = new ArrayList<Object>();

    private Progress(Map<String, Object> scores) {
        this.scores = scores;
    }

    /** A node's result: its value (0-100), whether it passed, and its earliest start. */
    private static final class Result {
        double value;
        boolean passed;
        long start = Long.MAX_VALUE;
        final List<Object> children = new ArrayList<Object>();

        void started(long time) {
            start = Math.min(start, time);
        }

        boolean scored() {
            return !children.isEmpty();
        }
    }

    static List<Object> merged(Data.Level level, Map<String, Object> scores) {
        Progress progress = new Progress(scores);
        Result result = progress.combine(level.units, progress::unit, unit -> unit.lessons.size(),
                unit -> "merged_progress!unit;" + unit.id);
        progress.elements.add(0, element("merged_progress!level;" + level.navigationCode(), "level!" + level.id,
                result));
        return progress.elements;
    }

    private Result unit(Data.Unit unit) {
        Result result = combine(unit.lessons, this::lesson, lesson -> lesson.steps.size(),
                lesson -> "merged_progress!lesson;" + lesson.id);
        if (result.scored()) {
            elements.add(element("merged_progress!unit;" + unit.id, "unit!" + unit.id, result));
        }
        return result;
    }

    private Result lesson(Data.Lesson lesson) {
        Result result = combine(lesson.steps, this::step, step -> step.activities.size(),
                step -> "merged_progress!step;" + step.id);
        if (result.scored()) {
            elements.add(element("merged_progress!lesson;" + lesson.id, "lesson!" + lesson.id, result));
        }
        return result;
    }

    /**
     * A parent's result from its children's: their values weighted by the given counts, passed only
     * when every child passed; the scored children are listed by their element ids.
     */
    private <T> Result combine(List<T> children, Function<T, Result> childResult, ToIntFunction<T> weight,
            Function<T, String> elementId) {
        Result result = new Result();
        double weighted = 0;
        int weights = 0;
        boolean allPassed = !children.isEmpty();
        for (T child : children) {
            Result one = childResult.apply(child);
            weighted += one.value * weight.applyAsInt(child);
            weights += weight.applyAsInt(child);
            allPassed &= one.passed;
            if (one.scored()) {
                result.children.add(Json.obj("id", elementId.apply(child)));
                result.started(one.start);
            }
        }
        result.value = weights == 0 ? 0 : weighted / weights;
        result.passed = allPassed;
        return result;
    }

    private Result step(Data.Step step) {
        Result result = new Result();
        int passed = 0;
        for (Map<String, Object> activity : step.activities) {
            long id = Data.activityId(activity);
            Map<String, Object> score = Json.map(scores.get(String.valueOf(id)));
            if (score.isEmpty()) {
                continue;
            }
            long value = Json.num(score.get("score"), 0);
            long start = Json.num(score.get("startDateTime"), 0);
            boolean activityPassed = value >= ACTIVITY_PASS;
            if (activityPassed) {
                passed++;
            }
            result.children.add(Json.obj("id", "merged_progress!activity;" + id));
            result.started(start);
            Map<String, Object> element = Json.obj("id", "merged_progress!activity;" + id,
                    "completion", Math.min(100, value), "state", activityPassed ? PASSED : ONGOING,
                    "startDateTime", start, "node", Json.obj("id", "activity!" + id), "score", value,
                    "activity_id", id, "uiMode_id", 200, "siteVersion", score.get("siteVersion"),
                    "minutesSpent", Json.num(score.get("minutesSpent"), 0));
            if (score.get("content") != null) {
                element.put("content", score.get("content"));
            }
            elements.add(element);
        }
        result.value = step.activities.isEmpty() ? 0 : 100.0 * passed / step.activities.size();
        result.passed = !step.activities.isEmpty() && result.value >= STEP_PASS_PERCENT;
        if (result.scored()) {
            elements.add(element("merged_progress!step;" + step.id, "step!" + step.id, result));
        }
        return result;
    }

    private static Map<String, Object> element(String id, String nodeId, Result result) {
        return Json.obj("id", id, "completion", Math.round(result.value),
                "state", result.passed ? PASSED : result.scored() ? ONGOING : 0,
                "startDateTime", result.start == Long.MAX_VALUE ? 0 : result.start,
                "node", Json.obj("id", nodeId), "children", result.children);
    }
}
