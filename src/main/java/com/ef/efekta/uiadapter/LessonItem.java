package com.ef.efekta.uiadapter;

import java.net.URL;
import java.util.List;

/**
 * Describes a Lesson. A Lesson is what student must pass. It has several steps, but should be understood
 * as a single user experience from start to finish.
 */
public class LessonItem extends Item {

    private boolean passed;

    private float passedPercentage;

    private final URL imageUrl;

    /**
     * Kept as given, not copied, so changes by the caller show here.
     */
    private final List<StepItem> steps;

    private final String mediaPackageRemotePath;

    public LessonItem(String id, String title, String subtitle, URL imageUrl, boolean passed, float passedPercentage, List<StepItem> steps, String mediaPackageRemotePath) {
        super(id, title, subtitle);
        this.imageUrl = imageUrl;
        this.passed = passed;
        this.passedPercentage = passedPercentage;
        this.steps = steps;
        this.mediaPackageRemotePath = mediaPackageRemotePath;
    }

    public boolean isPassed() {
        return passed;
    }

    public float getPassedPercentage() {
        return passedPercentage;
    }

    public URL getImageUrl() {
        return imageUrl;
    }

    public List<StepItem> getSteps() {
        return steps;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public void setPassedPercentage(float passedPercentage) {
        this.passedPercentage = passedPercentage;
    }

    public String getMediaPackageRemotePath() {
        return mediaPackageRemotePath;
    }
}
