/*
 * Maps each piece of app state to one fixed key in a KeyedObjectStore. Objects such as the user,
 * language, settings and course list go through store and get with a class. Version strings,
 * digests, hostnames, the settings-check time and two boolean switches use the typed string, long
 * and boolean calls. Each getter and setter pair shares one key, so renaming a key strands the
 * values already saved under the old one.
 */
package com.ef.efekta;

import com.ef.efekta.language.LanguageDescription;
import com.ef.efekta.model.Settings;
import com.ef.efekta.services.storage.KeyedObjectStore;

import java.util.List;

/**
 * <pre>
 * Facade that let access the key value storage that holds the app data.
 * </pre>
 * @see KeyedObjectStore
 */
public class AppStorage {

    private final KeyedObjectStore store;

    public AppStorage(KeyedObjectStore store) {
        this.store = store;
    }

    public void setCurrentUser(User currentUser) {
        this.store.store("currentUser", currentUser);
    }

    /**
     * Never returns null: when no user is stored it returns the shared User.EMPTY, which is not
     * logged in.
     */
    public User getCurrentUser() {
        User user = this.store.get("currentUser", User.class);
        return user != null ? user :  User.EMPTY;
    }

    /**
     * Reads the stored user directly rather than through getCurrentUser, so User.EMPTY is never
     * written back; if nothing was stored, null is passed to store under the same key.
     */
    public void clearLoggedInUser() {
        User previousUser = this.store.get("currentUser", User.class);

        if (previousUser != null) {
            previousUser.setLoggedIn(false);
        }

        this.store.store("currentUser", previousUser);
    }


    public void setSelectedLanguage(LanguageDescription description) {
        this.store.store("selectedLanguage", description);
    }

    public LanguageDescription getSelectedLanguage() {
        return this.store.get("selectedLanguage", LanguageDescription.class);
    }


    public void setLanguageVersion(String etTextDictVersion) {
        this.store.storeString("languageVersion", etTextDictVersion);
    }

    public String getLanguageVersion() {
        return this.store.getString("languageVersion");
    }

    public long getLastSettingsCheckTimeMillis() {
        return this.store.getLong("lastSettingsCheck");
    }

    public void setLastSettingsCheckTimeMillis(long lastSettingsCheckTimeMillis) {
        this.store.storeLong("lastSettingsCheck", lastSettingsCheckTimeMillis);
    }

    public void setSettings(Settings settings) {
        this.store.store("settings", settings);
    }

    public Settings getSettings() {
        return this.store.get("settings", Settings.class);
    }

    public void setSupportedCourses(List<String> supportedCourses) {
        this.store.store("supportedCourses", supportedCourses);
    }

    /**
     * Looked up with the raw List.class, so the element type is not checked on read.
     */
    public List<String> getSupportedCourses() {
        return this.store.get("supportedCourses", List.class);
    }

    /**
     * Returns false when the key is absent, so cellular data use, and the media proxy below, stay
     * off until they are explicitly enabled.
     */
    public boolean isUseCellularDataSettingEnable() {
        return this.store.getBoolean("settings_use_cellular_data", false);
    }

    public void setUseCellularDataSetting(boolean enabled) {
        this.store.storeBoolean("settings_use_cellular_data", enabled);
    }

    public boolean isMediaProxySettingEnable() {
        return this.store.getBoolean("settings_media_proxy", false);
    }

    public void setMediaProxySetting(boolean enabled) {
        this.store.storeBoolean("settings_media_proxy", enabled);
    }

    /**
     * Both digest accessors use the asrGlobalDictSHA1 key.
     */
    public void setASRLocalDictDigest(String globalDictDigest){
        this.store.storeString("asrGlobalDictSHA1", globalDictDigest);
    }

    public String getASRLocalDictDigest(){
        return this.store.getString("asrGlobalDictSHA1");
    }


    public String getHostname() {
        return this.store.getString("host_name");
    }

    public String getSecureHostname() {
        return this.store.getString("secure_host_name");
    }

    public void setHostname(String hostname) {
        this.store.storeString("host_name", hostname);
    }

    public void setSecureHostname(String hostname) {
        this.store.storeString("secure_host_name", hostname);
    }

    /**
     * Holder for the stored user; loggedIn is the only field that can change after construction.
     */
    public static class User {

        public static final User EMPTY = new User("", false);

        private String username;
        private boolean loggedIn;

        public String getUsername() {
            return username;
        }

        public User(String username, boolean loggedIn) {
            this.username = username;
            this.loggedIn = loggedIn;
        }

        public boolean isLoggedIn() {
            return loggedIn;
        }

        public void setLoggedIn(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }
    }
}
