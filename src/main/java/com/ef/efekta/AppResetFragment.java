/*
 * Settings screen that asks the user to confirm an app reset. Confirming hands the local base
 * directory and the package data directory to a ResetAppTask and logs a ResetApp tracking event,
 * while back pops the fragment back stack. The fragment registers for language changes in onCreate
 * and unregisters in onDetach. It refreshes its three texts when the view is set up and on every
 * language change.
 */
package com.ef.efekta;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.LanguageChangeListener;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.services.TrackingService;
import com.ef.efekta.util.LocalPathResolver;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

@EFragment(R.layout.settings_app_reset)
public class AppResetFragment extends Fragment implements LanguageChangeListener {

    static final String TAG = AppResetFragment.class.getSimpleName();
    @ViewById TextView confirmText;
    @ViewById TextView backText;
    @ViewById Button confirmButton;

    private LanguageService languageService;
    private TrackingService trackingService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        languageService = ServiceProvider.getLanguageService();
        languageService.addLanguageChangeListener(this);
        // The tracking service is taken from the current study session once, at creation, and is
        // reused for every confirm.
        trackingService = ServiceProvider.getLoginService().getStudySession().getTrackingService();
    }

    @AfterViews
    final void setupViews() {
        refreshTexts();
    }

    private void refreshTexts() {
        confirmText.setText(languageService.get(Str.LAN_SETTINGS_RESET_APP_CONFIRMATION_CHECK_TEXT));
        backText.setText(languageService.get(Str.LAN_SETTINGS_RESET_APP));
        confirmButton.setText(languageService.get(Str.LAN_CONFIRM));
    }

    @Click
    final void onBackClicked() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Click
    final void onConfirmClicked() {
        // The event is logged right after the reset task is started.
        resetApp(getActivity(), languageService);
        trackingService.logEvent(TrackingService.TrackEventType.ResetApp);
    }

    /**
     * Static and needing only a context and a language service, so it does not depend on this
     * fragment's views or state.
     */
    public static void resetApp(final Context context, LanguageService languageService) {

        // Local base dir and the app's data dir are handed to the reset task
        String[] dirs = new String[]{LocalPathResolver.getBaseDir(), getDataDir(context)};

        new ResetAppTask(context, languageService).execute(dirs);
    }

    /**
     * Looks up this app's own package; a NameNotFoundException is rethrown unchecked, so resetApp
     * fails with a RuntimeException instead of passing on a missing path.
     */
    private static String getDataDir(final Context context) {
        final PackageManager manager = context.getPackageManager();
        try {
            final PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.applicationInfo.dataDir;
        } catch (final PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Package name not found", e);
        }
    }

    @Override
    public void onLanguageChanged() {
        refreshTexts();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onCreate, so the language service no longer calls
        // refreshTexts on a detached fragment.
        languageService.removeLanguageChangeListener(this);
    }

}
