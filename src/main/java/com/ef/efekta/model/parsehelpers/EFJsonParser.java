/*
 * Turns server JSON into model objects through one shared instance. Each parse method walks a JSON
 * array of objects, classifies each by substrings of its "id" string and deserializes it with
 * Gson; linked records go into maps keyed by full id, and a resolver built over those same map
 * objects then links them into a Level, SchoolContext or LevelProgress. Because parser and
 * resolvers share the maps, resolving methods clear them first, and all public parse methods are
 * synchronized so calls on the instance run one at a time. Caught failures become a null result.
 */
package com.ef.efekta.model.parsehelpers;

import com.ef.efekta.model.Course;
import com.ef.efekta.model.EnrollableCourse;
import com.ef.efekta.model.Enrollment;
import com.ef.efekta.model.Lesson;
import com.ef.efekta.model.Level;
import com.ef.efekta.model.LevelName;
import com.ef.efekta.model.LevelProgressResolver;
import com.ef.efekta.model.LevelResolver;
import com.ef.efekta.model.Media;
import com.ef.efekta.model.SchoolContext;
import com.ef.efekta.model.SchoolContextResolver;
import com.ef.efekta.model.Step;
import com.ef.efekta.model.Unit;
import com.ef.efekta.model.User;
import com.ef.efekta.model.scoring.ActivityProgress;
import com.ef.efekta.model.scoring.LessonProgress;
import com.ef.efekta.model.scoring.LevelProgress;
import com.ef.efekta.model.scoring.StepProgress;
import com.ef.efekta.model.scoring.UnitProgress;
import com.ef.efekta.util.EFLogger;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EFJsonParser {

    private static final String TAG = EFJsonParser.class.getName();
    /**
     * Id markers are matched with contains, not startsWith, so a marker anywhere in the id counts.
     */
    private static final String LEVEL_INDEX_PREFIX = "level!";
    private static final String STEP_PREFIX = "step!";
    private static final String UNIT_PREFIX = "unit!";
    private static final String LESSON_PREFIX = "lesson!";
    private static final String MEDIA_PREFIX = "media!";
    private static final String LEVEL_NAME_PREFIX = "level_name!";
	private static final String GROUPS = "groups";
	private static final String ID = "id";
	private static final String PARSE_LEVEL_FILE_UNRESOLVED_BEGIN = " parseLevelFileUnresolved begin";
	private static final String PARSE_LEVEL_FILE_UNRESOLVED_END = "parseLevelFileUnresolved end";
	private static final String PARSING_LEVEL_BEGIN = "Parsing Level begin";
    private static final String PARSING_LEVEL_COMPLETE_START_RESOLVING_REFERENCES = "Parsing Level complete, start resolving references";
    private final Gson gson;
    private final JsonParser parser;
    /**
     * Per-parse stores keyed by the full element id, prefix included; they are cleared at the
     * start of parseLevelFile or parseLevelProgress.
     */
    private final HashMap<String, Step> steps = new HashMap<String, Step>();
    private final HashMap<String, Unit> units = new HashMap<String, Unit>();
    private final HashMap<String, Lesson> lessons = new HashMap<String, Lesson>();
    private final HashMap<String, Media> media = new HashMap<String, Media>();
    private final HashMap<String, LevelName> levelNames = new HashMap<String, LevelName>();
    private final HashMap<String, UnitProgress> unitProgress = new HashMap<String, UnitProgress>();
    private final HashMap<String, LessonProgress> lessonProgress = new HashMap<String, LessonProgress>();
    private final HashMap<String, StepProgress> stepProgress = new HashMap<String, StepProgress>();
    private final HashMap<String, ActivityProgress> activityProgress = new HashMap<String, ActivityProgress>();


    /**
     * Holds the same four progress map objects, so it sees whatever parseLevelProgress just
     * stored; it must stay declared after those maps, since an initializer cannot refer to a field
     * declared below it.
     */
    private final LevelProgressResolver levelProgressResolver = new LevelProgressResolver(unitProgress, lessonProgress, stepProgress, activityProgress);

    private HashMap<String, Enrollment> enrollment = new HashMap<String, Enrollment>();
    private HashMap<String, Enrollment.CourseEntityId> courseEntityId = new HashMap<String, Enrollment.CourseEntityId>();
    private HashMap<String, Enrollment.LevelEntityId> levelEntityId = new HashMap<String, Enrollment.LevelEntityId>();
    private HashMap<String, Enrollment.UnitEntityId> unitEntityId = new HashMap<String, Enrollment.UnitEntityId>();
    private SchoolContextResolver schoolContextResolver = new SchoolContextResolver(enrollment, courseEntityId, levelEntityId, unitEntityId);

    /**
     * Resolves level references against the unit, lesson, step and media maps; levelNames is not
     * among them.
     */
    private LevelResolver levelResolver = new LevelResolver(units, lessons, steps, media);

    /**
     * Created eagerly when the class loads; with the constructor private, outside code obtains the
     * parser only through getInstance.
     */
    private static EFJsonParser instance = new EFJsonParser();

    private EFJsonParser() {
        gson = new Gson();
        parser = new JsonParser();
    }

    public static EFJsonParser getInstance() {
        return instance;
    }

	/**
	 * Reads only the Level record, stopping at the first element whose id contains "level!",
	 * without touching the shared maps or running the resolver. Returns null when no such element
	 * exists or Gson reports an IO or syntax error.
	 */
	public synchronized Level parseLevelFileUnresolved(Reader levelStream) {
		EFLogger.d(TAG, PARSE_LEVEL_FILE_UNRESOLVED_BEGIN);
		try {
			JsonArray jsonArray = parser.parse(levelStream).getAsJsonArray();
			Iterator<JsonElement> elements = jsonArray.iterator();
			Level level = null;

			while (elements.hasNext()) {
				JsonElement element = elements.next();
				JsonObject jsonObject = element.getAsJsonObject();
				// Each element must be an object with an "id" member; otherwise getAsJsonObject
				// throws or get returns null, and since only the two Gson exceptions below are
				// caught, that error reaches the caller.
				String id = jsonObject.get(ID).getAsString();

				if(id.contains(LEVEL_INDEX_PREFIX)){
					level = gson.fromJson(element, Level.class);
					break;
				}
			}
			EFLogger.d(TAG, PARSE_LEVEL_FILE_UNRESOLVED_END);
			return level;
		} catch (JsonIOException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Full level parse: fills the step, unit, lesson and media maps from their elements, keeps the
	 * level and level-name records aside, then has levelResolver link them together.
	 */
	public synchronized Level parseLevelFile(Reader levelStream) {
        // Clearing first drops entries from the previous file; without it the resolver could link
        // ids left over from an earlier level.
        steps.clear();
        units.clear();
        lessons.clear();
        media.clear();
        levelNames.clear();

        EFLogger.d(TAG, PARSING_LEVEL_BEGIN);
        try {
            JsonArray jsonArray = parser.parse(levelStream).getAsJsonArray();
            Iterator<JsonElement> elements = jsonArray.iterator();
            Level level = null;
            LevelName levelName = null;

            while (elements.hasNext()) {
                JsonElement element = elements.next();
                JsonObject jsonObject = element.getAsJsonObject();
                String id = jsonObject.get(ID).getAsString();

                // Branches are tried in order and the first match wins; unlike
                // parseLevelFileUnresolved there is no break, so a later level element replaces an
                // earlier one.
                if(id.contains(LEVEL_INDEX_PREFIX)){
                    level = gson.fromJson(element, Level.class);
                }else if (id.contains(STEP_PREFIX)){
                    parseAndSaveElement(element, id, steps, Step.class);
                }else if (id.contains(UNIT_PREFIX)){
                    parseAndSaveElement(element, id, units, Unit.class);
                }else if (id.contains(LESSON_PREFIX)){
                    parseAndSaveElement(element, id, lessons, Lesson.class);
                }else if (id.contains(MEDIA_PREFIX)){
                    parseAndSaveElement(element, id, media, Media.class);
                }else if (id.contains(LEVEL_NAME_PREFIX)){
                    // The level name stays local and goes to the resolver directly, null when the
                    // file has none.
                    levelName = gson.fromJson(element, LevelName.class);
                }
            }

            EFLogger.d(TAG, PARSING_LEVEL_COMPLETE_START_RESOLVING_REFERENCES);

            // Without a level record nothing is resolved; the filled maps wait for the next call
            // to clear them.
            if(level == null){
                return null;
            }

            level = levelResolver.resolveReferences(level, levelName);

            EFLogger.d(TAG, "Resolving Level references complete");

            return level;

        } catch (JsonIOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the school context from a JSON string: school_context and user records are kept
     * aside, enrollment and course, level and unit entity-id records go into their maps, then
     * schoolContextResolver combines them. Any exception, including a missing id, is logged and
     * yields null.
     */
    public synchronized SchoolContext parseSchoolContext(String schoolContextResponse) {
        enrollment.clear();
        courseEntityId.clear();
        levelEntityId.clear();
        unitEntityId.clear();

        SchoolContext resolvedContext = null;

        EFLogger.d(TAG, "Parsing School Context begin");
        try {
            JsonArray jsonArray = parser.parse(schoolContextResponse).getAsJsonArray();
            Iterator<JsonElement> elements = jsonArray.iterator();
            SchoolContext context = null;
            User user = null;

            while (elements.hasNext()) {
                JsonElement element = elements.next();
                JsonObject jsonObject = element.getAsJsonObject();
                String id = jsonObject.get(ID).getAsString();

                // Here "level!" and "unit!" ids go to entity-id maps rather than to the maps
                // parseLevelFile fills.
                if (id.contains("school_context!")) {
                    context = gson.fromJson(element, SchoolContext.class);
                } else if (id.contains("enrollment!")) {
                    parseAndSaveElement(element, id, enrollment, Enrollment.class);
                } else if (id.contains("user!")) {
                    user = gson.fromJson(element, User.class);
                } else if (id.contains("course!")){
                    parseAndSaveElement(element, id, courseEntityId, Enrollment.CourseEntityId.class);
                }else if (id.contains("level!")){
                    parseAndSaveElement(element, id, levelEntityId, Enrollment.LevelEntityId.class);
                }else if (id.contains("unit!")){
                    parseAndSaveElement(element, id, unitEntityId, Enrollment.UnitEntityId.class);
                }
            }
            EFLogger.d(TAG, "Parsing School Context complete, start resolving references");

            // context or user is still null if its record was absent; the resolver receives them
            // as they are.
            resolvedContext = schoolContextResolver.resolveReferences(context, user);
            EFLogger.d(TAG, "Resolving School Context references complete");

        } catch (Exception e) {
            EFLogger.d(TAG, "Parse failed", e);
        }

        return resolvedContext;

    }

    /**
     * Takes an already parsed element, uses no shared maps, and returns the last element whose id
     * contains "mobile_usercourse!", or null when none matches or anything throws.
     */
    public synchronized Course parseCourse(JsonElement courseResponse) {
        Course currentCourse = null;

        EFLogger.d(TAG, "Parsing Course begin");
        try {
            Iterator<JsonElement> usercourses = courseResponse.getAsJsonArray().iterator();
            while (usercourses.hasNext()) {
                JsonElement course = usercourses.next();
                JsonObject jsonObject = course.getAsJsonObject();
                String id = jsonObject.get(ID).getAsString();
                if (id.contains("mobile_usercourse!")) {
                    currentCourse = gson.fromJson(course, Course.class);
                }
            }
            EFLogger.d(TAG, "Resolving Course references complete");
        } catch (Exception e) {
            EFLogger.d(TAG, "Parse failed", e);
            currentCourse = null;
        }
        return currentCourse;
    }

    /**
     * Parses level progress into the four progress maps plus one LevelProgress record, then has
     * levelProgressResolver link them; any exception gives null.
     */
    public synchronized LevelProgress parseLevelProgress(Reader levelProgressReader) {
        EFLogger.d(TAG, "Parsing level progress begin");
        LevelProgress levelProgressResolved = null;
        unitProgress.clear();
        lessonProgress.clear();
        stepProgress.clear();
        activityProgress.clear();
        try {
            JsonArray jsonArray = parser.parse(levelProgressReader).getAsJsonArray();
            Iterator<JsonElement> elements = jsonArray.iterator();
            LevelProgress levelProgress = null;

            while (elements.hasNext()) {
                JsonElement element = elements.next();
                JsonObject jsonObject = element.getAsJsonObject();
                String id = jsonObject.get(ID).getAsString();

                // These markers lack '!', so order decides: an id containing both "level" and
                // "unit" is read as level progress, and "unit" is tested before "lesson", "step"
                // and "activity".
                if(id.contains("level")){
                    levelProgress = gson.fromJson(element, LevelProgress.class);
                }else if(id.contains("unit")){
                    parseAndSaveElement(element, id, unitProgress, UnitProgress.class);
                }else if(id.contains("lesson")){
                    parseAndSaveElement(element, id, lessonProgress, LessonProgress.class);
                }else if(id.contains("step")){
                    parseAndSaveElement(element, id, stepProgress, StepProgress.class);
                }else if(id.contains("activity")){
                    parseAndSaveElement(element, id, activityProgress, ActivityProgress.class);
                }

            }

            EFLogger.d(TAG, "Parsing level progress complete, start resolving references");

            // levelProgress is null here when no id contained "level"; it is passed on unchanged.
            levelProgressResolved = levelProgressResolver.resolveReferences(levelProgress);

            EFLogger.d(TAG, "Resolving level progress references complete");



        } catch (Exception e) {
            EFLogger.d(TAG, "Parse failed", e);
            levelProgressResolved = null;
        }

        return levelProgressResolved;
    }

	/**
	 * Expects the first element of the top-level array to be an object whose "groups" member is an
	 * array of courses. An empty top-level array makes get(0) throw, which is logged and returns
	 * null.
	 */
	public synchronized List<EnrollableCourse> parseEnrollableCourses(String enrollableCoursesResponse) {

		EFLogger.d(TAG, "Parsing Enrollable Courses begin");

		List<EnrollableCourse> enrollableCourses = null;

		try {
			JsonElement groups = parser.parse(enrollableCoursesResponse).
					getAsJsonArray().get(0).getAsJsonObject().get(GROUPS);
			// Arrays.asList returns a fixed-size list backed by the array, so callers cannot add
			// or remove entries.
			enrollableCourses = Arrays.asList(gson.fromJson(groups, EnrollableCourse[].class));

		} catch (Exception e) {
			EFLogger.e(TAG, "Parse Enrollable Course failed", e);
			enrollableCourses = null;
		}

		return enrollableCourses;

	}

	/**
	 * Deserializes element as type and stores it under its full id in the raw map; a repeated id
	 * replaces the earlier object, so the last occurrence wins.
	 */
	private void parseAndSaveElement(JsonElement element, String id, Map map, Class<?> type){
		Object object = gson.fromJson(element, type);
		map.put(id, object);
	}
}
