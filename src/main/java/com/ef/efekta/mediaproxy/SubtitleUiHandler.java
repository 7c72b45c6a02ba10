package com.ef.efekta.mediaproxy;

import android.os.Handler;

/**
 * Main-thread handler of one SubtitleController; nothing posts to it yet.
 */
final class SubtitleUiHandler extends Handler {
    private SubtitleController controller;

    /**
     * The no-argument Handler constructor binds to the looper of the building thread.
     */
    SubtitleUiHandler(SubtitleController controller) {
        this.controller = controller;
    }
}
