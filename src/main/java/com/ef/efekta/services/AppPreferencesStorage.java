/*
 * Keeps the app's login, course, credit, sync and UI-hint settings in a KeyedObjectStore, one
 * fixed string key per value. The four object-valued settings (school context, active course,
 * enrollable course list, credit info) are read through field caches: a getter loads from the
 * store only while its field is null, and a setter writes the store first and then the field.
 * Hashes, timestamps and instruction flags are not cached and go to the store on every call.
 * isLoggedIn always rereads the school context, and clear() drops two of the caches before
 * emptying the store.
 */
package com.ef.efekta.services;

import com.ef.efekta.model.Course;
import com.ef.efekta.model.CreditInfo;
import com.ef.efekta.model.EnrollableCourse;
import com.ef.efekta.model.SchoolContext;
import com.ef.efekta.services.storage.CourseUpdateCheckStorage;
import com.ef.efekta.services.storage.CreditStorage;
import com.ef.efekta.services.storage.KeyedObjectStore;
import com.ef.efekta.services.storage.PullStateStorage;
import com.ef.efekta.services.storage.UserStorageReader;
import com.ef.efekta.services.storage.UserStorageWriter;
import com.ef.efekta.services.storage.UserUiPrefsStorage;

import java.util.List;

final class AppPreferencesStorage implements
        CourseUpdateCheckStorage,
        CreditStorage,
        PullStateStorage,
        UserStorageReader,
        UserStorageWriter,
        UserUiPrefsStorage {

    /**
     * Backing key/value store. A getter sees only what the setter using the same string key wrote,
     * so each getter and setter pair must keep its keys in step.
     */
    private final KeyedObjectStore store;

    /**
     * Read-through caches. Null means not loaded yet, so if the store has nothing, the field stays
     * null and the next call asks the store again.
     */
    private SchoolContext schoolContext;
    private Course activeCourse;
    private List<EnrollableCourse> enrollableCourses;
    private CreditInfo creditInfo;


    public AppPreferencesStorage(KeyedObjectStore store) {

        this.store = store;
    }

    @Override
    public final boolean isLoggedIn() {

        // Always rereads the store instead of trusting the cache, and refreshes the cached context
        // as a side effect. Null means no context has been saved under this key.
        schoolContext = store.get("schoolContext", SchoolContext.class);
        return schoolContext != null;
    }

    @Override
    public final SchoolContext getSchoolContext() {
        if (schoolContext == null) {
            schoolContext = store.get("schoolContext", SchoolContext.class);
        }
        return schoolContext;
    }

    public final void setSchoolContext(SchoolContext schoolContext) {
        // The store is written before the cache, so another instance over the same store also sees
        // the value on its first read.
        store.store("schoolContext", schoolContext);
        this.schoolContext = schoolContext;
    }

    @Override
    public final void clear() {
        // Only these two caches are reset here. Their next getters then reread the store after
        // clear() has run.
        schoolContext = null;
        activeCourse = null;
        store.clear();
    }

    @Override
    public final void setLastPullTimestamp(PullTimestamp lastPullTimestamp) {
        store.store("pullTimestamp", lastPullTimestamp);
    }

    @Override
    public final PullTimestamp getLastPullTimestamp() {
        // Not cached: every call reads the store.
        return store.get("pullTimestamp", PullTimestamp.class);
    }

    @Override
    public Course getActiveCourse() {

        if (activeCourse == null) {
            activeCourse = store.get("activeCourse", Course.class);
        }
        return activeCourse;

    }

    public void setActiveCourse(Course course) {
        store.store("activeCourse", course);
        activeCourse = course;
    }

    @Override
    public List<EnrollableCourse> getSupportedEnrollableCourseList() {

        if (enrollableCourses == null) {
            // The TypeToken subclass carries the full List<EnrollableCourse> type, so the store
            // can rebuild EnrollableCourse elements. A plain List.class would give no element
            // type.
            enrollableCourses = store.get("enrollableCourses",
                    new EnrollableCourseListType(this).getType());
        }
        return enrollableCourses;
    }

    public void setSupportedEnrollableCourseList(List<EnrollableCourse> enrollableCourses) {
        store.store("enrollableCourses", enrollableCourses);
        this.enrollableCourses = enrollableCourses;
    }

    @Override
    public CreditInfo getCreditInfo() {

        if (creditInfo == null) {
            creditInfo = store.get("creditInfo", CreditInfo.class);
        }

        return creditInfo;
    }

    @Override
    public void setCreditInfo(CreditInfo creditInfo) {

        store.store("creditInfo", creditInfo);
        this.creditInfo = creditInfo;
    }

    @Override
    public int getPullLastHash() {
        // Returns 0 when no hash has been stored under this key.
        return store.getInt("pullLastHash", 0);
    }

    @Override
    public void setPullLastHash(int hash) {

        store.storeInt("pullLastHash", hash);
    }

    @Override
    public int getSchoolContextHash() {
        return store.getInt("schoolContextHash", 0);
    }

    public void setSchoolContextHash(int schoolContextHash) {

        store.storeInt("schoolContextHash", schoolContextHash);
    }

    @Override
    public long getLastCourseUpdateCheckTimeMillis() {

        // Unlike the int and boolean reads, no default is passed here. What an absent key yields
        // is up to KeyedObjectStore.getLong.
        return store.getLong("lastCourseUpdateCheck");
    }

    @Override
    public void setLastCourseUpdateCheckTimeMillis(long millis) {

        store.storeLong("lastCourseUpdateCheck", millis);
    }

    @Override
    public boolean hasSeenSecondActivityInstructionsBefore() {
        // The instruction flags default to false. So with no saved key, a screen counts as not yet
        // seen and the Adobe instructions as still to be shown.
        return store.getBoolean("hasSeenSecondBefore", false);
    }

    @Override
    public boolean hasSeenFirstActivityInstructionsBefore() {
        return store.getBoolean("hasSeenFirstBefore", false);
    }

    @Override
    public boolean hasSeenAdobeInstructionsBefore() {
        return store.getBoolean("hasSeenAdobeInstrBefore", false);
    }

    @Override
    public boolean notShowAdobeInstructionsAgain() {
        return store.getBoolean("notShowAdobeInstrAgain", false);
    }

    @Override
    public void setHasSeenFirstActivityInstructionsBefore(boolean hasSeenBefore) {
        // Each setter writes the exact key its getter reads. Changing one side alone would make
        // the flag always read false.
        store.storeBoolean("hasSeenFirstBefore", hasSeenBefore);
    }

    @Override
    public void setHasSeenSecondActivityInstructionsBefore(boolean hasSeenBefore) {
        store.storeBoolean("hasSeenSecondBefore", hasSeenBefore);
    }

    @Override
    public void setHasSeenAdobeInstructionsBefore(boolean hasSeenBefore) {
        store.storeBoolean("hasSeenAdobeInstrBefore", hasSeenBefore);
    }

    @Override
    public void setNotShowAdobeInstrAgain(boolean notShowAgain) {
        store.storeBoolean("notShowAdobeInstrAgain", notShowAgain);
    }
}
