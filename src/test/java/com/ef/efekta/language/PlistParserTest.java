/*
 * Checks that PlistParser reads plist files written to a temporary folder: a language list becomes
 * LanguageDescription values, a string array becomes a list, and a file that does not exist gives
 * null from both entry points.
 */
package com.ef.efekta.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlistParserTest {
    /**
     * XML prolog and opening root element shared by every fixture; write adds the closing tag, so
     * each test supplies only the array body.
     */
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
            + "<plist version=\"1.0\">";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * newFile creates the named file inside the rule's folder, which the rule deletes after each
     * test, so every test starts without leftover files.
     */
    private File write(String name, String body) throws IOException {
        File file = folder.newFile(name);
        Files.write(file.toPath(), (HEAD + body + "</plist>").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void readsTheLanguageList() throws IOException {
        File file = write("Language.plist", "<array>"
                + "<dict><key>EnglishName</key><string>English</string><key>LocalName</key><string>English</string>"
                + "<key>CultureCode</key><string>en</string><key>EtCode</key><string>en</string></dict>"
                + "<dict><key>EnglishName</key><string>German</string><key>LocalName</key><string>Deutsch</string>"
                + "<key>CultureCode</key><string>de</string><key>EtCode</key><string>de</string></dict>"
                + "</array>");

        List<LanguageDescription> languages = PlistParser.getAvailableLanguages(file);

        // The list comparison relies on LanguageDescription comparing by value, with the English
        // name first and the local name second; the next assert shows that toString gives the
        // local name.
        assertEquals(Arrays.asList(new LanguageDescription("English", "English", "en", "en"),
                new LanguageDescription("German", "Deutsch", "de", "de")), languages);
        assertEquals("Deutsch", languages.get(1).toString());
    }

    @Test
    public void readsTheStringsInOrder() throws IOException {
        File file = write("German.plist", "<array><string>Anmelden</string><string>Benutzername</string></array>");

        assertEquals(Arrays.asList("Anmelden", "Benutzername"), PlistParser.getStringsForLanguage(file, "German"));
    }

    @Test
    public void aMissingFileGivesNull() {
        // Only a path is built and no file is created, so both parsers are expected to return null
        // instead of throwing.
        File missing = new File(folder.getRoot(), "none.plist");

        assertNull(PlistParser.getAvailableLanguages(missing));
        assertNull(PlistParser.getStringsForLanguage(missing, "English"));
    }
}
