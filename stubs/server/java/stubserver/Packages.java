package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the school's content store and its cache server: builds the level structure
 * files from the course data, the level content and lesson media zips, the
 * language pack zip, the dictionary zip and the lesson images. Nothing binary is kept in the
 * data: images are solid-colour PNGs and lesson audio is short silent WAVs, made here.
 */
final class Packages {

    /** Entry time of every zip entry, so the same data gives the same bytes. */
    private static final long ZIP_TIME = 1577836800000L;
    static final String DICTIONARY = "cmu07a.ef.dic";

    private Packages() {
    }

    // -- level structure file

    static List<Object> levelFile(Data data, Data.Level level, String culture) throws IOException {
        String contentVersion = data.contentVersion();
        List<Object> out = new ArrayList<Object>();
        List<Object> unitRefs = new ArrayList<Object>();
        for (Data.Unit unit : level.units) {
            unitRefs.add(Json.obj("id", "unit!" + unit.id));
        }
        out.add(Json.obj("id", "level!" + level.id, "maxAge", 0, "levelCode", level.code,
                "levelNo", String.valueOf(level.no), "contentVersion", contentVersion,
                "contentPackageRemotePath", level.packageName(contentVersion),
                "contentPackageSize", contentZip(data, level).length,
                "units", unitRefs, "levelName", Json.obj("id", "level_name!" + level.id)));
        out.add(Json.obj("id", "level_name!" + level.id, "name", Data.text(level.name, culture)));
        for (Data.Unit unit : level.units) {
            List<Object> lessonRefs = new ArrayList<Object>();
            for (Data.Lesson lesson : unit.lessons) {
                lessonRefs.add(Json.obj("id", "lesson!" + lesson.id));
            }
            out.add(Json.obj("id", "unit!" + unit.id, "unitNo", unit.no,
                    "unitName", Data.text(unit.json.get("name"), culture),
                    "unitDescr", Data.text(unit.json.get("descr"), culture), "maxAge", 0, "collapsed", false,
                    "unitImage", Json.obj("id", "media!unit_" + unit.id), "lessons", lessonRefs));
            out.add(media("unit", unit.id));
            for (Data.Lesson lesson : unit.lessons) {
                String lessonType = String.valueOf(Json.num(lesson.json.get("type"), 1));
                List<Object> stepRefs = new ArrayList<Object>();
                for (Data.Step step : lesson.steps) {
                    stepRefs.add(Json.obj("id", "step!" + step.id));
                }
                out.add(Json.obj("id", "lesson!" + lesson.id, "maxAge", 0,
                        "lessonDescr", Data.text(lesson.json.get("descr"), culture),
                        "lessonTopic", Data.text(lesson.json.get("topic"), culture), "lessonNo", lesson.no,
                        "lessonType_id", Long.valueOf(lessonType),
                        "lessonTypeName", Data.text(level.course.lessonTypes.get(lessonType), culture),
                        "lessonImage", Json.obj("id", "media!lesson_" + lesson.id), "steps", stepRefs,
                        "mediaVersion", contentVersion,
                        "mediaPackageRemotePath", lesson.packageName(contentVersion),
                        "mediaPackageSize", mediaZip(data, lesson).length));
                out.add(media("lesson", lesson.id));
                for (Data.Step step : lesson.steps) {
                    List<Object> activityRefs = new ArrayList<Object>();
                    for (Map<String, Object> activity : step.activities) {
                        activityRefs.add(Json.obj("id", "activity!" + Data.activityId(activity)));
                    }
                    out.add(Json.obj("id", "step!" + step.id, "stepNo", step.no, "stepTitle", step.title(culture),
                            "stepTypeId", Long.valueOf(step.typeKey()),
                            "stepTypeName", Data.text(level.course.stepTypes.get(step.typeKey()), culture),
                            "maxAge", 0, "activities", activityRefs));
                }
            }
        }
        return out;
    }

    private static Map<String, Object> media(String kind, long id) {
        return Json.obj("id", "media!" + kind + "_" + id, "maxAge", 0,
                "url", "/juno/mobileoffline/images/" + kind + "_" + id + ".png");
    }

    // -- level content zip: troopres/ holds the activity and lesson JSON the offline page reads

    static byte[] contentZip(Data data, Data.Level level) throws IOException {
        Zip zip = new Zip();
        for (Data.Unit unit : level.units) {
            for (Data.Lesson lesson : unit.lessons) {
                List<Object> steps = new ArrayList<Object>();
                for (Data.Step step : lesson.steps) {
                    List<Object> activityIds = new ArrayList<Object>();
                    for (Map<String, Object> activity : step.activities) {
                        long activityId = Data.activityId(activity);
                        activityIds.add(activityId);
                        Map<String, Object> json = Json.obj("id", activityId, "stepId", step.id,
                                "lessonId", lesson.id, "unitId", unit.id, "levelId", level.id,
                                "title", step.title("en"),
                                "audio", lesson.id + "/mediares/" + activityId + ".wav");
                        for (Map.Entry<String, Object> entry : activity.entrySet()) {
                            if (!json.containsKey(entry.getKey())) {
                                json.put(entry.getKey(), entry.getValue());
                            }
                        }
                        zip.add("troopres/activities/" + activityId + ".json", Json.write(json));
                    }
                    steps.add(Json.obj("id", step.id, "title", step.title("en"), "activities", activityIds));
                }
                zip.add("troopres/lessons/" + lesson.id + ".json", Json.write(Json.obj("id", lesson.id,
                        "unitId", unit.id, "levelId", level.id, "topic", Data.text(lesson.json.get("topic"), "en"),
                        "steps", steps)));
            }
        }
        return zip.finish();
    }

    // -- lesson media zip: res/<lessonRawId>/mediares/

    static byte[] mediaZip(Data data, Data.Lesson lesson) throws IOException {
        Zip zip = new Zip();
        String prefix = "res/" + lesson.id + "/mediares/";
        for (Data.Step step : lesson.steps) {
            for (Map<String, Object> activity : step.activities) {
                zip.add(prefix + Data.activityId(activity) + ".wav", silentWav(0.5));
            }
        }
        return zip.finish();
    }

    // -- language pack: Language.plist and LanguageFiles/<EnglishName>.plist

    static byte[] languageZip(Data data) throws IOException {
        Zip zip = new Zip();
        StringBuilder index = new StringBuilder(plistStart());
        for (Object o : Json.list(data.readJson("language/languages.json"))) {
            Map<String, Object> language = Json.map(o);
            index.append("\t<dict>\n");
            for (String key : new String[] {"EnglishName", "LocalName", "CultureCode", "EtCode"}) {
                index.append("\t\t<key>").append(key).append("</key>\n\t\t<string>")
                        .append(xml(Json.str(language.get(key)))).append("</string>\n");
            }
            index.append("\t</dict>\n");
            String englishName = Json.str(language.get("EnglishName"));
            StringBuilder strings = new StringBuilder(plistStart());
            for (String line : Files.readAllLines(new File(data.dir, "language/" + englishName + ".txt").toPath(),
                    StandardCharsets.UTF_8)) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                strings.append("\t<string>").append(xml(line.replace("\\n", "\n"))).append("</string>\n");
            }
            zip.add("LanguageFiles/" + englishName + ".plist", strings.append("</array>\n</plist>\n").toString());
        }
        zip.add("Language.plist", index.append("</array>\n</plist>\n").toString());
        return zip.finish();
    }

    private static String plistStart() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<array>\n";
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // -- dictionary: the zip holds cmu07a.ef.dic at its root; its SHA-1 names the zip

    static byte[] dictionary(Data data) throws IOException {
        return Files.readAllBytes(new File(data.dir, "asr/" + DICTIONARY).toPath());
    }

    static String dictionaryZipName(Data data) throws IOException {
        return DICTIONARY + "." + Data.sha1(dictionary(data)) + ".zip";
    }

    static byte[] dictionaryZip(Data data) throws IOException {
        Zip zip = new Zip();
        zip.add(DICTIONARY, dictionary(data));
        return zip.finish();
    }

    // -- generated media

    /** A 64x64 PNG of one colour, "#rrggbb". */
    static byte[] png(String color) throws IOException {
        int rgb = Integer.parseInt(color.substring(1), 16);
        int size = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(compressed, new Deflater(9))) {
            deflate.write(raw.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer header = ByteBuffer.allocate(13).putInt(size).putInt(size);
        header.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(png, "IHDR", header.array());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(typeBytes);
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** 8 kHz, 16-bit mono PCM silence. */
    static byte[] silentWav(double seconds) {
        int rate = 8000;
        int dataSize = (int) (rate * seconds) * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize);
        wav.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        wav.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        return wav.array();
    }

    /** A zip built in memory, entries in the order added. */
    private static final class Zip {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final ZipOutputStream out = new ZipOutputStream(bytes);

        void add(String name, String text) throws IOException {
            add(name, text.getBytes(StandardCharsets.UTF_8));
        }

        void add(String name, byte[] content) throws IOException {
            ZipEntry entry = new ZipEntry(name);
            entry.setTime(ZIP_TIME);
            out.putNextEntry(entry);
            out.write(content);
            out.closeEntry();
        }

        byte[] finish() throws IOException {
            out.close();
            return bytes.toByteArray();
        }
    }
}
