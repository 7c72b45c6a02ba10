/*
 * Resets app data off the main thread. onPreExecute may show a progress dialog, doInBackground
 * stops media sync and deletes each directory given to execute, and onPostExecute dismisses the
 * dialog and kills the process. Because doInBackground casts its argument array to String[], the
 * caller must pass an array whose runtime type is String[], such as execute(new String[] {...}).
 */
package com.ef.efekta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;

import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.util.EFLogger;

import java.io.IOException;

final class ResetAppTask extends AsyncTask {
    private ProgressDialog progressDialog;
    private LanguageService languageService;
    private Context context;

    public ResetAppTask(final Context context, final LanguageService languageService) {
        this.context = context;
        this.languageService = languageService;
    }

    private static Boolean deleteDirectories(final String... directories) {
        // Sync is cancelled and stopped first, so it is halted before its directories are deleted.
        ServiceProvider.getSyncService().cancelAllMedia();
        ServiceProvider.getSyncService().stop();
        for (int i = 0; i < directories.length; ++i) {
            final String directory = directories[i];
            try {
                EFLogger.i(AppResetFragment.TAG, "delete " + directory);
                Utils.delDirectory(directory);
            } catch (IOException ex) {
                // A failed delete is printed and skipped. The loop goes on to the next directory,
                // and the task still returns true.
                ex.printStackTrace();
            }
        }
        return true;
    }

    @Override protected final Object doInBackground(final Object[] params) {
        return deleteDirectories((String[])params);
    }

    /**
     * The result is always true, so it is not checked. The dialog is dismissed before the process
     * is killed.
     */
    @Override protected final void onPostExecute(final Object result) {
        super.onPostExecute(result);
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        // restart the app from scratch after the reset
        Process.killProcess(Process.myPid());
    }

    @Override protected final void onPreExecute() {
        super.onPreExecute();
        // A ProgressDialog needs an Activity window. For any other context no dialog is shown, and
        // onPostExecute then finds the field null.
        if (this.context instanceof Activity) {
            this.progressDialog = new ProgressDialog(this.context);
            this.progressDialog.setMessage(this.languageService.get(Str.LAN_SETTINGS_RESETTING));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }
}
