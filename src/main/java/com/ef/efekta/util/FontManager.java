/*
 * Loads the typefaces listed in an xml font resource once and hands them out by family name and
 * style. initialize walks the parser events. Each family tag opens a new FontFamily, and the
 * trimmed text of each later name or file tag is filed under the most recent family. Each file
 * becomes a Typeface from the assets, with its style read from the file name by styleOf. get then
 * scans the families in document order. Both methods are synchronized on the one instance, so a
 * get made while initialize is parsing waits for the parse to end.
 */
package com.ef.efekta.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Typefaces by family name and style, read once from an xml resource of the form
 * familyset/family/(nameset/name, fileset/file), each file a font under assets/ whose style
 * is given by its suffix (-Bold, -Italic, -BoldItalic; anything else is normal).
 */
public final class FontManager {
    private static final String TAG = FontManager.class.getName();

    private final List<FontFamily> families = new ArrayList<FontFamily>();
    /**
     * Set before parsing starts. A later call returns at once and keeps what was loaded, even if
     * it names another resource or the first parse failed part way.
     */
    private boolean initialized;

    FontManager() {
    }

    public static FontManager getInstance() {
        return FontManagerHolder.instance;
    }

    public synchronized void initialize(Context context, int xmlResId) {
        if (initialized) {
            return;
        }
        initialized = true;
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            FontFamily family = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("family".equals(tag)) {
                        family = new FontFamily();
                        family.names = new ArrayList<String>();
                        family.faces = new ArrayList<FontFace>();
                        families.add(family);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // Clearing the tag stops the whitespace between a closing tag and the next
                    // opening tag from being read as another name or file.
                    tag = null;
                } else if (event == XmlPullParser.TEXT && family != null) {
                    String text = parser.getText().trim();
                    if ("name".equals(tag)) {
                        family.names.add(text);
                    } else if ("file".equals(tag)) {
                        FontFace face = new FontFace();
                        face.style = styleOf(text);
                        // A missing or unreadable asset makes createFromAsset throw. That ends the
                        // whole parse in the catch below and keeps the families read so far.
                        face.typeface = Typeface.createFromAsset(context.getAssets(), text);
                        family.faces.add(face);
                    }
                }
            }
        } catch (Exception e) {
            EFLogger.e(TAG, "Cannot read the font list", e);
        } finally {
            parser.close();
        }
    }

    private static int styleOf(String file) {
        // Only names ending in .ttf match. For example, Sans-BoldItalic.ttf gives BOLD_ITALIC and
        // Sans-Bold.otf gives NORMAL.
        if (file.endsWith("-BoldItalic.ttf")) {
            return Typeface.BOLD_ITALIC;
        } else if (file.endsWith("-Bold.ttf")) {
            return Typeface.BOLD;
        } else if (file.endsWith("-Italic.ttf")) {
            return Typeface.ITALIC;
        }
        return Typeface.NORMAL;
    }

    /**
     * The face of the named family in the given style (-1 for normal), or null when the family
     * is unknown or has no such face.
     */
    public synchronized Typeface get(String familyName, int style) {
        // Any other value must equal a face's style exactly, so BOLD_ITALIC never falls back to
        // BOLD. The first family listing the name wins, and within it the first face of that
        // style.
        int wanted = style == -1 ? Typeface.NORMAL : style;
        for (FontFamily family : families) {
            if (family.names.contains(familyName)) {
                for (FontFace face : family.faces) {
                    if (face.style == wanted) {
                        return face.typeface;
                    }
                }
            }
        }
        return null;
    }
}
