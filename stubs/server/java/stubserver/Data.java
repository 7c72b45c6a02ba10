package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the school's databases: reads the data folder (accounts, courses, settings,
 * enrollable courses, language pack sources, dictionary) and keeps what the app sends (scores,
 * enrolment changes, tracking events) as JSON files in its state/ subfolder. Files are read on
 * each request, so a test may change its copy of the data while the server runs.
 */
public final class Data {

    final File dir;
    final Map<String, Object> settings;
    final List<Object> accounts;
    final List<Course> courses = new ArrayList<Course>();

    private Data(File dir) throws IOException {
        this.dir = dir;
        settings = Json.map(readJson("settings.json"));
        accounts = Json.list(readJson("accounts.json"));
        File[] courseFiles = new File(dir, "courses").listFiles((d, name) -> name.endsWith(".json"));
        if (courseFiles != null) {
            Arrays.sort(courseFiles);
            for (File file : courseFiles) {
                byte[] bytes = Files.readAllBytes(file.toPath());
                courses.add(new Course(Json.map(Json.parse(new String(bytes, StandardCharsets.UTF_8))),
                        sha1(bytes).substring(0, 10)));
            }
        }
    }

    static Data load(File dir) throws IOException {
        return new Data(dir);
    }

    Object readJson(String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    Map<String, Object> section(String name) {
        return Json.map(settings.get(name));
    }

    // -- accounts

    Map<String, Object> accountByName(String userName) {
        for (Object o : accounts) {
            Map<String, Object> account = Json.map(o);
            if (userName != null && userName.equalsIgnoreCase(Json.str(account.get("userName")))) {
                return account;
            }
        }
        return null;
    }

    Map<String, Object> accountByNameOrEmail(String name) {
        Map<String, Object> account = accountByName(name);
        if (account != null) {
            return account;
        }
        for (Object o : accounts) {
            Map<String, Object> candidate = Json.map(o);
            if (name != null && name.equalsIgnoreCase(Json.str(candidate.get("email")))) {
                return candidate;
            }
        }
        return null;
    }

    // -- course lookups

    Course courseByTypeCode(String typeCode) {
        for (Course course : courses) {
            if (course.typeCode.equalsIgnoreCase(typeCode)) {
                return course;
            }
        }
        return null;
    }

    Level level(long id) {
        for (Course course : courses) {
            for (Level level : course.levels) {
                if (level.id == id) {
                    return level;
                }
            }
        }
        return null;
    }

    Unit unit(long id) {
        for (Course course : courses) {
            for (Level level : course.levels) {
                for (Unit unit : level.units) {
                    if (unit.id == id) {
                        return unit;
                    }
                }
            }
        }
        return null;
    }

    Lesson lesson(long id) {
        for (Course course : courses) {
            for (Level level : course.levels) {
                for (Unit unit : level.units) {
                    for (Lesson lesson : unit.lessons) {
                        if (lesson.id == id) {
                            return lesson;
                        }
                    }
                }
            }
        }
        return null;
    }

    String contentVersion() {
        return Json.str(section("settings").get("contentVersion"));
    }

    // -- state written by the server

    Map<String, Object> state(String name) throws IOException {
        File file = new File(dir, "state/" + name);
        return file.isFile() ? Json.map(Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)))
                : new LinkedHashMap<String, Object>();
    }

    void saveState(String name, Object value) throws IOException {
        File stateDir = new File(dir, "state");
        if (!stateDir.isDirectory() && !stateDir.mkdirs()) {
            throw new IOException("cannot create " + stateDir);
        }
        File temp = new File(stateDir, name + ".tmp");
        Files.write(temp.toPath(), Json.write(value).getBytes(StandardCharsets.UTF_8));
        Files.move(temp.toPath(), new File(stateDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // -- text helpers

    /**
     * A text in the data is a plain string or a map from culture code to string. The culture asked
     * for wins, then its language part ("de" for "de-CH"), then English.
     */
    static String text(Object value, String culture) {
        if (!(value instanceof Map)) {
            return value == null ? "" : value.toString();
        }
        Map<String, Object> texts = Json.map(value);
        String code = culture == null ? "en" : culture;
        for (String key : new String[] {code, code.split("[-_]")[0], "en"}) {
            for (Map.Entry<String, Object> entry : texts.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(key)) {
                    return Json.str(entry.getValue());
                }
            }
        }
        return texts.isEmpty() ? "" : Json.str(texts.values().iterator().next());
    }

    static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // -- the course model, built from courses/<typeCode>.json

    static final class Course {
        final String rawId;
        final String typeCode;
        final Object name;
        final String dataVersion;
        final Map<String, Object> stepTypes;
        final Map<String, Object> lessonTypes;
        final List<Level> levels = new ArrayList<Level>();

        Course(Map<String, Object> json, String dataVersion) {
            rawId = Json.str(json.get("id"));
            typeCode = Json.str(json.get("typeCode"));
            name = json.get("name");
            this.dataVersion = dataVersion;
            stepTypes = Json.map(json.get("stepTypes"));
            lessonTypes = Json.map(json.get("lessonTypes"));
            for (Object o : Json.list(json.get("levels"))) {
                levels.add(new Level(this, Json.map(o), levels.size() + 1));
            }
        }

        String id() {
            return "course!" + rawId;
        }
    }

    static final class Level {
        final Course course;
        final long id;
        final int no;
        final String code;
        final Object name;
        final boolean locked;
        final List<Unit> units = new ArrayList<Unit>();

        Level(Course course, Map<String, Object> json, int no) {
            this.course = course;
            this.no = no;
            id = Json.num(json.get("id"), 0);
            code = Json.str(json.get("code"));
            name = json.get("name");
            locked = Json.bool(json.get("locked"));
            for (Object o : Json.list(json.get("units"))) {
                units.add(new Unit(this, Json.map(o), units.size() + 1));
            }
        }

        String navigationCode() {
            return course.typeCode + "_" + code;
        }

        String packageName(String contentVersion) {
            return "level_" + id + "_" + contentVersion + ".zip";
        }
    }

    static final class Unit {
        final Level level;
        final long id;
        final int no;
        final Map<String, Object> json;
        final List<Lesson> lessons = new ArrayList<Lesson>();

        Unit(Level level, Map<String, Object> json, int no) {
            this.level = level;
            this.json = json;
            this.no = no;
            id = Json.num(json.get("id"), 0);
            for (Object o : Json.list(json.get("lessons"))) {
                lessons.add(new Lesson(this, Json.map(o), lessons.size() + 1));
            }
        }
    }

    static final class Lesson {
        final Unit unit;
        final long id;
        final int no;
        final Map<String, Object> json;
        final List<Step> steps = new ArrayList<Step>();

        Lesson(Unit unit, Map<String, Object> json, int no) {
            this.unit = unit;
            this.json = json;
            this.no = no;
            id = Json.num(json.get("id"), 0);
            for (Object o : Json.list(json.get("steps"))) {
                steps.add(new Step(this, Json.map(o), steps.size() + 1));
            }
        }

        String packageName(String contentVersion) {
            return "lesson_" + id + "_" + contentVersion + ".zip";
        }
    }

    static final class Step {
        final Lesson lesson;
        final long id;
        final int no;
        final Map<String, Object> json;
        final List<Map<String, Object>> activities = new ArrayList<Map<String, Object>>();

        Step(Lesson lesson, Map<String, Object> json, int no) {
            this.lesson = lesson;
            this.json = json;
            this.no = no;
            id = Json.num(json.get("id"), 0);
            for (Object o : Json.list(json.get("activities"))) {
                activities.add(Json.map(o));
            }
        }

        String typeKey() {
            return String.valueOf(Json.num(json.get("type"), 1));
        }

        String title(String culture) {
            Object title = json.containsKey("title") ? json.get("title")
                    : lesson.unit.level.course.stepTypes.get(typeKey());
            return text(title, culture);
        }
    }

    static long activityId(Map<String, Object> activity) {
        return Json.num(activity.get("id"), 0);
    }

    static String lowerCase(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}
