/*
 * Loads the installed language list and the string table for the chosen language from plist files
 * in a folder named by the stored language version. It serves those strings by enum position. The
 * constructor picks the stored language if it is still listed, else the device language, else
 * English, and persists the choice. changeLanguage swaps the string table, saves the selection and
 * tells registered listeners. updateLanguages downloads and unpacks a newer bundle, records the
 * new version and reloads the current language from it. get, changeLanguage and the list and
 * listener methods are synchronized on the instance.
 */
package com.ef.efekta.services;

import com.ef.efekta.AppStorage;
import com.ef.efekta.language.LanguageDescription;
import com.ef.efekta.language.PlistParser;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.util.LocalPathResolver;
import com.ef.efekta.util.RemotePathResolver;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Service to manage language downloads and installation.
 *  Note: This class must be thread safe.
 */
public class LanguageService {
    private static final String TAG = LanguageService.class.getName();

    /**
     * The bundled language version; updateLanguages compares versions against the stored one by
     * their leading numbers.
     */
    public static final String INSTALL_LANGUAGE_VERSION = "119_android";

    private final AppStorage appStorage;
    private final SyncStateStore syncStateStore;
    private final List<LanguageDescription> availableLanguages;
    /**
     * A set, so registering the same listener twice adds it once, and notification order is not
     * defined.
     */
    private final Set<LanguageChangeListener> listeners = new HashSet<LanguageChangeListener>();
    /**
     * Indexed by the ordinal of Str, and replaced as a whole whenever the language or version
     * changes.
     */
    private List<String> languageStrings;
    private LanguageDescription selectedLanguage;

    public LanguageService(AppStorage appStorage, SyncStateStore syncStateStore) {
        Preconditions.checkNotNull(appStorage);
        Preconditions.checkNotNull(syncStateStore);

        this.appStorage = appStorage;
        this.syncStateStore = syncStateStore;

        // E.g. with stored version "119_android" this reads
        // <languageDir>/119_android/Language.plist, so the stored version has to name an unpacked
        // bundle.
        File languagePlist = new File(String.format("%s/%s/Language.plist", LocalPathResolver.getLanguageDir(), this.appStorage.getLanguageVersion()));
        this.availableLanguages = PlistParser.getAvailableLanguages(languagePlist);

        // With no languages there is nothing to fall back to, so construction fails instead of
        // leaving selectedLanguage null.
        if (this.availableLanguages == null || this.availableLanguages.size() == 0) {
            throw new RuntimeException("LanguageService: cannot find available languages");
        }

        LanguageDescription storedLanguage = appStorage.getSelectedLanguage();

     // english is default language if no other was found or the language details in the Language.plist changed
        if (storedLanguage != null && this.availableLanguages.contains(storedLanguage)) {
            selectedLanguage = storedLanguage;
        } else {
            // The display name is in English, e.g. a German locale gives "German", which is then
            // matched against each language's English name.
            String deviceLanguage = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
            if (indexOfLanguage(deviceLanguage) == -1) {
                // changeLanguage also persists the choice and notifies listeners, though none can
                // be registered yet during construction.
                changeLanguage("English");
            } else {
                changeLanguage(deviceLanguage);
            }

        }

        // The stored-language branch never calls changeLanguage, so this is where its string table
        // gets loaded. The other branches simply reload the same table.
        String englishName = selectedLanguage.getEnglishName();
        this.languageStrings = PlistParser.getStringsForLanguage(getLanguageFile(englishName), englishName);
    }


    /**
     * Get string from currently selected language.
     *
     * @param index of requested word
     * @return string from currently selected language
     */
    public synchronized String get(Str index) {
        // A missing table or an ordinal past its end is caught here, and the caller gets an empty
        // string instead of an exception.
        try {
            return languageStrings.get(index.ordinal());
        } catch (Exception e) {
            EFLogger.e(TAG, "error when trying to load string from array, enum name = " + index.name(), e);
            return "";
        }
    }

    public synchronized List<LanguageDescription> getAvailableLanguages() {
        return availableLanguages;
    }

    public synchronized LanguageDescription getSelectedLanguage() {
        return selectedLanguage;
    }

    public synchronized boolean changeLanguage(String englishName) {
        boolean changedSuccessfuly = false;

        // An unknown name returns false and leaves the language, the strings and the stored choice
        // untouched.
        int languageIndex = indexOfLanguage(englishName);

        if (languageIndex != -1) {
            this.selectedLanguage = availableLanguages.get(languageIndex);

            this.languageStrings = PlistParser.getStringsForLanguage(getLanguageFile(selectedLanguage.getEnglishName()), selectedLanguage.getEnglishName());
            this.appStorage.setSelectedLanguage(availableLanguages.get(languageIndex));
            changedSuccessfuly = true;

            // Listeners run while this lock is held. A listener that calls get on the same thread
            // re-enters the lock and sees the new strings.
            notifyListeners();
        }

        return changedSuccessfuly;
    }

    private File getLanguageFile(String language) {
        return new File(String.format("%s/%s/LanguageFiles/%s.plist", LocalPathResolver.getLanguageDir(), appStorage.getLanguageVersion(), language));
    }

    private int indexOfLanguage(String englishNameOfLanguage) {
        int position = 0;

        for (LanguageDescription language : availableLanguages) {
            // The match is exact and case-sensitive, and the first matching entry wins.
            if (language.getEnglishName().equals(englishNameOfLanguage)) {
                return position;
            }

            position++;
        }

        return -1;
    }

    public synchronized void addLanguageChangeListener(LanguageChangeListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeLanguageChangeListener(LanguageChangeListener listener) {
        listeners.remove(listener);
    }

    private synchronized void notifyListeners() {
        for(LanguageChangeListener l : listeners) {
            l.onLanguageChanged();
        }
    }

    private static int leadingDigits(String version) {
        int digits = 0;
        // Counts characters up to the first non-digit, e.g. 3 for "119_android", and 0 for an
        // empty or non-numeric version.
        while (digits < version.length() && Character.isDigit(version.charAt(digits))) {
            digits++;
        }
        return digits;
    }

    public void updateLanguages(String newVersion) {
        String currentVersion = appStorage.getLanguageVersion();

        // Compares the versions by the length of their leading number, then as text, so "119"
        // counts as newer than "99".
        int order = Integer.compare(leadingDigits(currentVersion), leadingDigits(newVersion));
        // E.g. "99" against "119": 2 digits against 3 gives -1, so the update proceeds.
        // "119_android" against "120_android": both have 3 digits, compareTo is negative, so it
        // proceeds. Equal or older versions return here.
        if ((order != 0 ? order : currentVersion.compareTo(newVersion)) >= 0) {
            EFLogger.d(TAG, "Language already up to date");
            return;
        }

        Downloader downloader = new Downloader(syncStateStore);

        String languageDirWithVersion = LocalPathResolver.getLanguageDir() + "/" + newVersion + "/";
        URL remoteUrl = RemotePathResolver.getLanguageZipPath(newVersion);

        // The archive is written into the new version's folder and unpacked there, so the folder
        // of the current version is not overwritten.
        File langeuagePath = new File(languageDirWithVersion + "newlanguage.zip");
        if (remoteUrl != null) {
            downloader.downloadFile(remoteUrl, langeuagePath);

            try {
                Zip.unpack(languageDirWithVersion, "newlanguage.zip");
                langeuagePath.delete();

                // The version is saved only after unpacking succeeds. changeLanguage then reloads
                // the same language from the new folder, because getLanguageFile reads the newly
                // stored version.
                appStorage.setLanguageVersion(newVersion);
                changeLanguage(selectedLanguage.getEnglishName());
                EFLogger.d(TAG, "Language updated to " + newVersion);
                return;
            } catch (IOException e) {
                // On IOException the stored version keeps its old value, so a later call with the
                // same version tries again.
                EFLogger.d(TAG, "Error when trying to update language");
            }
        }

        // Reached when no remote URL is resolved or unpacking failed.
        EFLogger.d(TAG, "Language update failed");
    }
}
