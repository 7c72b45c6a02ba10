package com.ef.efekta.services.storage;

/**
 * Reads/writes information about last course update checks to the device storage
 */
public interface CourseUpdateCheckStorage {
    void setLastCourseUpdateCheckTimeMillis(long currentTimeMillis);

    /**
     * Returns the value last saved with setLastCourseUpdateCheckTimeMillis, in milliseconds.
     */
    long getLastCourseUpdateCheckTimeMillis();
}
