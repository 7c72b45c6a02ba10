/*
 * Runnable that builds an alert through AlertDialogFactory for the stored activity and message and
 * shows it when executed, so the display can be handed to whichever thread runs it.
 */
package com.ef.efekta.services;

import android.app.Activity;

import com.ef.efekta.widget.AlertDialogFactory;

final class ShowAlertTask implements Runnable {

    private Activity activity;
    private String message;

    ShowAlertTask(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        AlertDialogFactory.getIntance().createAlert(activity, "", message).show();
    }

}
