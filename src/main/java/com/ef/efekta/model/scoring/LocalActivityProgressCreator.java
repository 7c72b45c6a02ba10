/*
 * Public entry point to ActivityProgress's package-private constructor for scores made on this
 * device. It always tags them with UI mode 200 and sets the locally created flag.
 */
package com.ef.efekta.model.scoring;

public class LocalActivityProgressCreator {
    public static final int GENERAL_ANDROID_DEVICE_SPECIFIER = 200;

    public static ActivityProgress createLocalProgress(String id, int score, int minutesSpent, String content, String sitever){
        return new ActivityProgress(id, score, minutesSpent, content, GENERAL_ANDROID_DEVICE_SPECIFIER, sitever);
    }
}
