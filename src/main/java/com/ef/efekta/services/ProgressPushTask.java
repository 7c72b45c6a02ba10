/*
 * Runnable that triggers an immediate push on its ProgressPusher when executed.
 */
package com.ef.efekta.services;

final class ProgressPushTask implements Runnable {

    private ProgressPusher pusher;

    ProgressPushTask(ProgressPusher pusher) {
        this.pusher = pusher;
    }

    @Override
    public final void run() {
        pusher.pushNow();
    }

}
