/*
 * Answers the app's HTTP requests from course and account data that handle reloads from the data
 * folder on each request, and keeps sign-in sessions in memory keyed by the et_sid cookie that
 * login sets. Sign-in, forgot password, ping, the query service and the file downloads are
 * answered before any session check, and the query service checks the session itself for every
 * query but the bootstrap. The other known paths need a session whose user is still in the
 * accounts, else they get 403, and unknown paths get 404. Scores, enrolments and tracking events
 * are kept as JSON state files, and Api's own reads and writes of them run under one lock.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the school's web services that the app calls: sign-in and the
 * partition lookup, forgot password, the school query service (bootstrap, school context, user
 * course, enrollable courses, merged progress), score upload, enrolment, tracking, credit info,
 * ping, and the downloads (level files, content and media zips, language pack, dictionary,
 * images). Paths are matched without regard to case, as the app spells them in mixed case.
 */
final class Api {

    private static final Pattern STRUCTURE = Pattern.compile(
            "/juno/mobileoffline/courses/course_([^/]+)/structure/level_(\\d+)_([^/]+)\\.json", Pattern.CASE_INSENSITIVE);
    private static final Pattern PACKAGE = Pattern.compile(
            "/juno/mobileoffline/courses/course_([^/]+)/(content|media)/(level|lesson)_(\\d+)(_[^/]*)?\\.zip",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern LANGUAGE = Pattern.compile("/juno/mobileoffline/language/([^/]+)\\.zip",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern IMAGE = Pattern.compile("/juno/mobileoffline/images/(unit|lesson)_(\\d+)\\.png",
            Pattern.CASE_INSENSITIVE);
    private static final String ZIP = "application/zip";

    private final File dataDir;
    final int port;
    private final Object stateLock = new Object();
    /** et_sid cookie value to the signed-in session. */
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

    private static final class Session {
        final String userName;
        final String culture;

        Session(String userName, String culture) {
            this.userName = userName;
            this.culture = culture;
        }
    }

    Api(File dataDir, int port) {
        this.dataDir = dataDir;
        this.port = port;
    }

    Http.Response handle(Http.Request request) throws IOException {
        Data data = Data.load(dataDir);
        String path = Data.lowerCase(request.path);
        switch (path) {
            case "/login/handler.ashx":
                return login(data, request);
            case "/handlers/forgotpassword.ashx":
                return forgotPassword(data, request);
            case "/juno/mobileoffline/ping.json":
                return Http.Response.json(Json.obj("ef", "online", "serverTime", System.currentTimeMillis()));
            case "/services/school/query":
                return query(data, request);
            default:
                break;
        }
        Http.Response file = download(data, request);
        if (file != null) {
            return file;
        }
        // The booking page (EVCEnter.ashx) is given the session in its query, not as a cookie.
        Session session = sessions.get(String.valueOf(request.cookies.getOrDefault("et_sid",
                path.equals("/school/evc/evcenter.ashx") ? request.query.get("et_sid") : null)));
        Map<String, Object> account = session == null ? null : data.accountByName(session.userName);
        boolean known = path.equals("/_services/getdatastoredomain.ashx")
                || path.startsWith("/services/school/action/") || path.equals("/track/mobiletrackhandler.ashx")
                || path.startsWith("/school/evc/");
        if (!known) {
            return Http.Response.text(HttpURLConnection.HTTP_NOT_FOUND, "not found: " + request.path);
        }
        if (account == null) {
            return Http.Response.text(HttpURLConnection.HTTP_FORBIDDEN, "no session");
        }
        switch (path) {
            case "/_services/getdatastoredomain.ashx":
                String host = request.host(port);
                return Http.Response.json(Json.obj("https", "https://" + host, "http", "http://" + host));
            case "/services/school/action/progress/batchsubmitactivityscore":
                return submitScores(data, account, request);
            case "/services/school/action/enrollment/enroll":
                return enroll(data, account, request);
            case "/track/mobiletrackhandler.ashx":
                return track(data, account, request);
            case "/school/evc/lite/loadcreditinfo":
                return Http.Response.json(Json.obj("IsSuccess", true,
                        "GL", Json.obj("CanAccess", Json.bool(account.get("glAccess"))),
                        "PL", Json.obj("CanAccess", Json.bool(account.get("plAccess")))));
            case "/school/evc/lite/gl":
            case "/school/evc/lite/pl":
            case "/school/evc/evcenter.ashx":
                return classPage(account, path);
            default:
                return Http.Response.text(HttpURLConnection.HTTP_NOT_FOUND, "not found: " + request.path);
        }
    }

    // -- sign-in

    private Http.Response login(Data data, Http.Request request) {
        Map<String, String> form = request.form();
        Map<String, Object> account = data.accountByNameOrEmail(form.get("username"));
        if (account == null || !String.valueOf(form.get("password")).equals(Json.str(account.get("password")))) {
            return Http.Response.text(HttpURLConnection.HTTP_OK, "invalid");
        }
        String culture = form.get("lng");
        if (culture == null || culture.isEmpty()) {
            culture = Json.str(account.get("cultureCode"));
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, new Session(Json.str(account.get("userName")), culture));
        Http.Response response = Http.Response.text(HttpURLConnection.HTTP_OK, "success");
        cookie(response, "et_sid", sessionId);
        cookie(response, "et_ds", String.valueOf(Json.num(account.get("dataStore"), 1)));
        cookie(response, "CMus", String.valueOf(Json.num(account.get("userId"), 0)));
        cookie(response, "EFID", UUID.randomUUID().toString());
        cookie(response, "ctr", Json.str(account.get("countryCode")));
        cookie(response, "lng", culture);
        return response;
    }

    private static void cookie(Http.Response response, String name, String value) {
        response.header("Set-Cookie", name + "=" + value + "; Path=/");
    }

    private Http.Response forgotPassword(Data data, Http.Request request) {
        String name = request.form().get("username");
        return Http.Response.text(HttpURLConnection.HTTP_OK, data.accountByNameOrEmail(name) != null ? "success" : "failure");
    }

    // -- services/school/query

    private Http.Response query(Data data, Http.Request request) throws IOException {
        Map<String, String> form = request.form();
        String q = form.containsKey("q") ? form.get("q") : request.query.get("q");
        Map<String, String> c = Http.context(form.containsKey("c") ? form.get("c") : request.query.get("c"));
        String query = Data.lowerCase(q);
        if (query.startsWith("mobile_bootstrap_v2!")) {
            return bootstrap(data, request, c.get("culturecode"));
        }
        Session session = sessions.get(String.valueOf(request.cookies.get("et_sid")));
        Map<String, Object> account = session == null ? null : data.accountByName(session.userName);
        if (account == null) {
            return Http.Response.text(HttpURLConnection.HTTP_FORBIDDEN, "no session");
        }
        String culture = c.containsKey("culturecode") ? c.get("culturecode") : session.culture;
        if (query.startsWith("school_context!")) {
            return schoolContext(data, request, account, session);
        } else if (query.startsWith("mobile_usercourse!")) {
            Data.Course course = data.courseByTypeCode(q.substring(q.indexOf('!') + 1));
            return course == null ? Http.Response.text(HttpURLConnection.HTTP_NOT_FOUND, "no course " + q) : Http.Response.json(userCourse(course, culture));
        } else if (query.startsWith("enrollable_courses!")) {
            return enrollableCourses(data, culture);
        } else if (query.startsWith("merged_progress!level;")) {
            String code = q.substring(q.indexOf(';') + 1).split("\\.")[0];
            int underscore = code.indexOf('_');
            Data.Course course = underscore < 0 ? null : data.courseByTypeCode(code.substring(0, underscore));
            if (course != null) {
                for (Data.Level level : course.levels) {
                    if (level.code.equalsIgnoreCase(code.substring(underscore + 1))) {
                        return Http.Response.json(Progress.merged(level, scoresOf(data, account)));
                    }
                }
            }
            return Http.Response.text(HttpURLConnection.HTTP_NOT_FOUND, "no level " + code);
        }
        return Http.Response.text(HttpURLConnection.HTTP_BAD_REQUEST, "unknown query " + q);
    }

    private Http.Response bootstrap(Data data, Http.Request request, String culture) throws IOException {
        Map<String, Object> startup = data.section("bootstrap");
        Map<String, Object> settings = data.section("settings");
        for (Map.Entry<String, Object> entry : settings.entrySet()) {
            if (entry.getValue() instanceof String) {
                entry.setValue(fill(data, request, (String) entry.getValue()));
            }
        }
        Object enableStartup = startup.get("enableStartup");
        return Http.Response.json(List.of(Json.obj("id", "mobile_bootstrap_v2!current",
                "supportedCourses", startup.get("supportedCourses"),
                "startupMessage", Data.text(startup.get("startupMessage"), culture),
                "startupTitle", Data.text(startup.get("startupTitle"), culture),
                "enableStartup", enableStartup == null || Json.bool(enableStartup),
                "errorCode", Json.num(startup.get("errorCode"), 0),
                "correctDownloadURL", fill(data, request, Json.str(startup.get("correctDownloadURL"))),
                "settings", settings)));
    }

    /** Replaces {base} with this server's http base and {sha1} with the dictionary's SHA-1. */
    private String fill(Data data, Http.Request request, String value) throws IOException {
        if (value == null) {
            return null;
        }
        String filled = value.replace("{base}", "http://" + request.host(port));
        if (filled.contains("{sha1}")) {
            filled = filled.replace("{sha1}", Data.sha1(Packages.dictionary(data)));
        }
        return filled;
    }

    private Http.Response schoolContext(Data data, Http.Request request, Map<String, Object> account,
            Session session) throws IOException {
        Map<String, Object> school = data.section("school");
        long userId = Json.num(account.get("userId"), 0);
        Map<String, Object> enrolment = currentEnrolment(data, account);
        Data.Unit unit = data.unit(Json.num(enrolment.get("unit"), 0));
        if (unit == null) {
            return Http.Response.text(HttpURLConnection.HTTP_INTERNAL_ERROR, "the enrolled unit is not in the course data: " + enrolment);
        }
        Data.Level level = unit.level;
        String enrolmentId = "enrollment!" + userId + "_" + level.course.rawId;
        String cacheServer = fill(data, request, Json.str(school.get("cacheServer")));
        List<Object> out = new ArrayList<Object>();
        out.add(Json.obj("id", "school_context!current", "serverTime", System.currentTimeMillis(),
                "cacheServer", cacheServer == null || cacheServer.isEmpty() ? null : cacheServer,
                "cultureCode", session.culture, "countryCode", account.get("countryCode"),
                "currentEnrollment", Json.obj("id", enrolmentId), "enrollments", List.of(Json.obj("id", enrolmentId)),
                "featureAccessBits", school.get("featureAccessBits"), "partnerCode", account.get("partnerCode"),
                "siteVersion", school.get("siteVersion"), "user", Json.obj("id", "user!" + userId),
                "version", school.get("version")));
        out.add(Json.obj("id", "user!" + userId, "userName", account.get("userName"),
                "firstName", account.get("firstName"), "lastName", account.get("lastName"),
                "email", account.get("email"), "countryCode", account.get("countryCode"),
                "memberTypeCode", account.get("memberTypeCode"), "divisionCode", account.get("divisionCode"),
                "partnerCode", account.get("partnerCode"), "maxAge", 0));
        Map<String, Object> element = Json.obj("id", enrolmentId, "state", 7);
        Object lesson = enrolment.get("lesson");
        if (lesson != null) {
            element.put("lessonId", "lesson!" + Json.num(lesson, 0));
        }
        element.put("course", Json.obj("id", level.course.id()));
        element.put("level", Json.obj("id", "level!" + level.id));
        element.put("unit", Json.obj("id", "unit!" + unit.id));
        out.add(element);
        out.add(Json.obj("id", level.course.id(), "courseTypeCode", level.course.typeCode));
        out.add(Json.obj("id", "level!" + level.id, "levelNo", level.no));
        out.add(Json.obj("id", "unit!" + unit.id, "navigationCode", level.navigationCode()));
        return Http.Response.json(out);
    }

    /** The enrolment stored by enroll, else the one in accounts.json: {"unit":n,"lesson":n|null}. */
    private Map<String, Object> currentEnrolment(Data data, Map<String, Object> account) throws IOException {
        synchronized (stateLock) {
            Object stored = data.state("enrollments.json").get(Json.str(account.get("userName")));
            return Json.map(stored != null ? stored : account.get("enrollment"));
        }
    }

    private static List<Object> userCourse(Data.Course course, String culture) {
        List<Object> levels = new ArrayList<Object>();
        for (Data.Level level : course.levels) {
            String firstUnit = level.units.isEmpty() || level.locked ? "unit!0" : "unit!" + level.units.get(0).id;
            levels.add(Json.obj("levelId", "level!" + level.id, "courseId", course.id(), "beginningUnitId", firstUnit,
                    "levelCode", level.code, "levelDisplayName", Data.text(level.name, culture)));
        }
        return List.of(Json.obj("id", "mobile_usercourse!" + course.typeCode,
                "courseName", Data.text(course.name, culture), "courseTypeCode", course.typeCode,
                "version", course.dataVersion + "-" + culture, "levels", levels));
    }

    private static Http.Response enrollableCourses(Data data, String culture) throws IOException {
        List<Object> groups = new ArrayList<Object>();
        for (Object o : Json.list(data.readJson("enrollable.json"))) {
            Map<String, Object> group = Json.map(o);
            List<Object> items = new ArrayList<Object>();
            for (Object i : Json.list(group.get("items"))) {
                Map<String, Object> item = Json.map(i);
                items.add(Json.obj("enrollNodeType", Json.num(item.get("enrollNodeType"), 0),
                        "node_id", Json.str(item.get("node_id")), "itemName", Data.text(item.get("itemName"), culture),
                        "state", Json.num(item.get("state"), 0),
                        "isLegacyProgressOnly", Json.bool(item.get("isLegacyProgressOnly"))));
            }
            groups.add(Json.obj("groupCode", group.get("groupCode"),
                    "groupName", Data.text(group.get("groupName"), culture), "items", items));
        }
        return Http.Response.json(List.of(Json.obj("id", "enrollable_courses!current", "groups", groups)));
    }

    // -- actions

    private Map<String, Object> scoresOf(Data data, Map<String, Object> account) throws IOException {
        synchronized (stateLock) {
            return Json.map(data.state("scores.json").get(Json.str(account.get("userName"))));
        }
    }

    /** Stores each score for the user, keeping the best one per activity. */
    private Http.Response submitScores(Data data, Map<String, Object> account, Http.Request request)
            throws IOException {
        List<Object> scores;
        try {
            scores = Json.list(Json.map(Json.parse(request.bodyText())).get("activityScores"));
        } catch (IllegalArgumentException e) {
            return Http.Response.text(HttpURLConnection.HTTP_BAD_REQUEST, e.getMessage());
        }
        String user = Json.str(account.get("userName"));
        synchronized (stateLock) {
            Map<String, Object> all = data.state("scores.json");
            Map<String, Object> mine = Json.map(all.get(user));
            long now = System.currentTimeMillis();
            for (Object o : scores) {
                Map<String, Object> score = Json.map(o);
                String activityId = String.valueOf(Json.num(score.get("activity_id"), 0));
                Map<String, Object> old = Json.map(mine.get(activityId));
                long value = Json.num(score.get("score"), 0);
                if (old.isEmpty() || value > Json.num(old.get("score"), 0)) {
                    Map<String, Object> best = Json.obj("score", value, "minutesSpent",
                            Json.num(score.get("minutesSpent"), 0), "siteVersion", Json.str(score.get("siteVersion")),
                            "content", score.get("content") != null ? score.get("content") : old.get("content"),
                            "startDateTime", old.isEmpty() ? now : Json.num(old.get("startDateTime"), now));
                    mine.put(activityId, best);
                } else if (score.get("content") != null) {
                    old.put("content", score.get("content"));
                }
            }
            all.put(user, mine);
            data.saveState("scores.json", all);
        }
        return Http.Response.json(Json.obj("success", true, "stored", scores.size()));
    }

    /** Changes the account's current enrolment to the unit the node names. */
    private Http.Response enroll(Data data, Map<String, Object> account, Http.Request request) throws IOException {
        Map<String, Object> body;
        try {
            body = Json.map(Json.parse(request.bodyText()));
        } catch (IllegalArgumentException e) {
            return Http.Response.text(HttpURLConnection.HTTP_BAD_REQUEST, e.getMessage());
        }
        long nodeType = Json.num(body.get("nodeType"), 0);
        String nodeId = Json.str(body.get("node_id"));
        nodeId = nodeId == null ? "" : nodeId.substring(nodeId.indexOf('!') + 1);
        long id = Json.num(nodeId, -1);
        Data.Unit unit = null;
        if (nodeType == 3) {
            unit = data.unit(id);
        } else if (nodeType == 2 && data.level(id) != null && !data.level(id).units.isEmpty()) {
            unit = data.level(id).units.get(0);
        }
        if (unit == null) {
            return Http.Response.text(HttpURLConnection.HTTP_NOT_FOUND, "no node " + nodeType + "/" + body.get("node_id"));
        }
        synchronized (stateLock) {
            Map<String, Object> all = data.state("enrollments.json");
            all.put(Json.str(account.get("userName")), Json.obj("unit", unit.id));
            data.saveState("enrollments.json", all);
        }
        return Http.Response.json(Json.obj("success", true, "unit", "unit!" + unit.id));
    }

    /** Stores each tracking event with the user and the client that sent it. */
    private Http.Response track(Data data, Map<String, Object> account, Http.Request request) throws IOException {
        Map<String, Object> batch;
        try {
            batch = Json.map(Json.parse(request.bodyText()));
        } catch (IllegalArgumentException e) {
            return Http.Response.text(HttpURLConnection.HTTP_BAD_REQUEST, e.getMessage());
        }
        int count = 0;
        synchronized (stateLock) {
            Map<String, Object> all = data.state("events.json");
            List<Object> events = Json.list(all.get("events"));
            for (Object group : Json.list(batch.get("events"))) {
                for (Object log : Json.list(Json.map(group).get("logs"))) {
                    Map<String, Object> event = Json.obj("user", account.get("userName"));
                    event.putAll(Json.map(log));
                    events.add(event);
                    count++;
                }
            }
            all.put("events", events);
            data.saveState("events.json", all);
        }
        return Http.Response.json(Json.obj("success", true, "stored", count));
    }

    private static Http.Response classPage(Map<String, Object> account, String path) {
        boolean group = path.endsWith("/gl");
        boolean access = Json.bool(account.get(group ? "glAccess" : "plAccess"));
        String title = path.endsWith("evcenter.ashx") ? "Private class" : group ? "Group classes" : "Private classes";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + (access ? "Classes are available for " : "No classes are available for ")
                + Json.str(account.get("firstName")) + ".</p></body></html>";
        return new Http.Response(HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    // -- downloads (no session needed)

    private Http.Response download(Data data, Http.Request request) throws IOException {
        String path = request.path;
        Matcher m = STRUCTURE.matcher(path);
        if (m.matches()) {
            Data.Level level = data.level(Long.parseLong(m.group(2)));
            if (level == null || !level.course.rawId.equalsIgnoreCase(m.group(1))) {
                return Http.Response.text(HttpURLConnection.HTTP_NOT_FOUND, "no level file " + request.path);
            }
            return Http.Response.json(Packages.levelFile(data, level, m.group(3)));
        }
        m = PACKAGE.matcher(path);
        if (m.matches()) {
            long id = Long.parseLong(m.group(4));
            boolean content = m.group(2).equalsIgnoreCase("content");
            if (content && m.group(3).equalsIgnoreCase("level") && data.level(id) != null
                    && data.level(id).course.rawId.equalsIgnoreCase(m.group(1))) {
                return new Http.Response(HttpURLConnection.HTTP_OK, ZIP, Packages.contentZip(data, data.level(id)));
            }
            if (!content && m.group(3).equalsIgnoreCase("lesson") && data.lesson(id) != null
                    && data.lesson(id).unit.level.course.rawId.equalsIgnoreCase(m.group(1))) {
                return new Http.Response(HttpURLConnection.HTTP_OK, ZIP, Packages.mediaZip(data, data.lesson(id)));
            }
            return Http.Response.text(HttpURLConnection.HTTP_NOT_FOUND, "no package " + request.path);
        }
        m = LANGUAGE.matcher(path);
        if (m.matches()) {
            String version = Json.str(data.section("settings").get("languageVersion"));
            if (!m.group(1).equals(version)) {
                return Http.Response.text(HttpURLConnection.HTTP_NOT_FOUND, "no language pack " + request.path + "; the current one is " + version);
            }
            return new Http.Response(HttpURLConnection.HTTP_OK, ZIP, Packages.languageZip(data));
        }
        m = IMAGE.matcher(path);
        if (m.matches()) {
            long id = Long.parseLong(m.group(2));
            Map<String, Object> node = m.group(1).equalsIgnoreCase("unit")
                    ? (data.unit(id) == null ? null : data.unit(id).json)
                    : (data.lesson(id) == null ? null : data.lesson(id).json);
            if (node == null) {
                return Http.Response.text(HttpURLConnection.HTTP_NOT_FOUND, "no image " + request.path);
            }
            String color = Json.str(node.get("image"));
            if (color == null || !color.matches("#[0-9a-fA-F]{6}")) {
                color = String.format("#%06x", (int) (id * 2654435761L) & 0xffffff);
            }
            return new Http.Response(HttpURLConnection.HTTP_OK, "image/png", Packages.png(color));
        }
        if (Data.lowerCase(path).endsWith(Data.lowerCase("/" + Packages.dictionaryZipName(data)))) {
            return new Http.Response(HttpURLConnection.HTTP_OK, ZIP, Packages.dictionaryZip(data));
        }
        return null;
    }
}
