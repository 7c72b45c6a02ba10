package com.ef.efekta.language;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.ef.efekta.util.EFLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the language pack's plists. Language.plist is an array of dictionaries with the keys
 * EnglishName, LocalName, CultureCode and EtCode; a language's strings file is an array of
 * strings in the order of Str. Both return null when the file cannot be read.
 */
public final class PlistParser {
	private static final String TAG = PlistParser.class.getName();

	private PlistParser() {
	}

	public static List<LanguageDescription> getAvailableLanguages(File languagePlist) {
		try {
			List<LanguageDescription> languages = new ArrayList<LanguageDescription>();
			// A root that is not an array fails the cast. The catch below turns that into a null
			// result.
			for (NSObject entry : ((NSArray) PropertyListParser.parse(languagePlist)).getArray()) {
				// A non-dictionary entry or a missing key throws. That fails the whole list, not
				// just the one entry.
				NSDictionary language = (NSDictionary) entry;
				languages.add(new LanguageDescription(
						language.objectForKey("EnglishName").toString(),
						language.objectForKey("LocalName").toString(),
						language.objectForKey("CultureCode").toString(),
						language.objectForKey("EtCode").toString()));
			}
			return languages;
		} catch (Exception e) {
			EFLogger.e(TAG, "Cannot read languages from " + languagePlist, e);
			return null;
		}
	}

	public static List<String> getStringsForLanguage(File stringsPlist, String englishName) {
		try {
			List<String> strings = new ArrayList<String>();
			for (NSObject entry : ((NSArray) PropertyListParser.parse(stringsPlist)).getArray()) {
				// Order is kept because each string is found by its position in Str.
				strings.add(entry.toString());
			}
			return strings;
		} catch (Exception e) {
			// englishName is used only in this log message.
			EFLogger.e(TAG, "Cannot read the strings of " + englishName + " from " + stringsPlist, e);
			return null;
		}
	}
}
