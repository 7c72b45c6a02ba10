/*
 * Settings screen fragment that fills in localized labels, the active course, level and user name,
 * and two toggles for cellular data use and a media proxy. AndroidAnnotations binds the views and
 * click handlers through the annotated fields and methods. The QA tool, reset and media proxy rows
 * appear only in debug builds. Each toggle reads the stored flag from AppStorage, flips it, saves
 * it, asks the connectivity service to re-evaluate and then redraws its checkbox. Logout leaves
 * for the login screen, while language, about and reset swap a child fragment into the settings
 * container with back-stack support.
 */
package com.ef.efekta;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.ConnectivityService;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.services.storage.UserStorageReader;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.util.LogoutUtils;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

@EFragment(R.layout.settings)
public class SettingsFragment extends Fragment {
    private static final String TAG = SettingsFragment.class.getName();

    /**
     * These are filled by view id before populateViews runs, so none of them may be touched in
     * onCreate.
     */
    @ViewById Button logoutButton;
    @ViewById Button languageButton;
    @ViewById Button qaToolButton;
    @ViewById Button aboutButton;
    @ViewById Button networkTrafficButton;
    @ViewById Button mediaProxyButton;
    @ViewById Button resetButton;
    @ViewById ImageView networkTrafficCheckbox;
    @ViewById View networkTrafficItem;
    @ViewById ImageView mediaProxyCheckbox;
    @ViewById View mediaProxyItem;
    @ViewById TextView studyingTextView;
    @ViewById TextView courseTitleTextView;
    @ViewById TextView levelTitleTextView;
    @ViewById TextView userNameTextView;

    private LanguageService languageService;
    private UserStorageReader userStorageReader;
    private AppStorage appStorage;
    private ConnectivityService connectivityService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Services are cached here, before any views exist, because populateViews and the toggles
        // read them later.
        languageService = ServiceProvider.getLanguageService();
        userStorageReader = ServiceProvider.getLoginService().getStudySession().getUserStorageReader();
        appStorage = ServiceProvider.getAppStorage();
        connectivityService = ServiceProvider.getConnectivityService();
        ServiceProvider.getLoginService().getStudySession().getTrackingService();
    }

    /**
     * Runs after the view fields are bound. Debug builds reveal the QA tool and reset buttons and
     * the media proxy row. In other builds those keep the visibility the layout gives them, except
     * the media proxy row, which is hidden explicitly. Checkbox icons are set from the stored
     * flags so they match saved state each time the view is created.
     */
    @AfterViews final void populateViews() {
        if (EfektaApplication.isDebug()) {
            qaToolButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);
        }

        networkTrafficItem.setVisibility(View.VISIBLE);

        logoutButton.setText(languageService.get(Str.LAN_LOGOUT));
        languageButton.setText(languageService.get(Str.LAN_SETTINGS_CHANGE_LANGUAGE));
        studyingTextView.setText(languageService.get(Str.LAN_SETTINGS_I_AM_STUDYING));
        aboutButton.setText(languageService.get(Str.LAN_SETTINGS_ABOUT));
        resetButton.setText(languageService.get(Str.LAN_SETTINGS_RESET_APP));
        networkTrafficButton.setText(languageService.get(Str.LAN_SETTINGS_USE_3G));
        // This label is a fixed string, not a LanguageService lookup.
        mediaProxyButton.setText("MediaProxy");
        refreshUserInfo();
        updateCellularDataIcon(appStorage.isUseCellularDataSettingEnable());

        if (EfektaApplication.isDebug()) {
            mediaProxyItem.setVisibility(View.VISIBLE);
        } else {
            mediaProxyItem.setVisibility(View.GONE);
        }
        updateMediaProxyIcon(appStorage.isMediaProxySettingEnable());
    }

    /**
     * Public so a host can refresh these three labels after course or user data change; it reads
     * through the active course and school context on every call.
     */
    public void refreshUserInfo() {
        courseTitleTextView.setText(userStorageReader.getActiveCourse().getCourseName());
        levelTitleTextView.setText(userStorageReader.getActiveCourse().getCurrentLevel().getLevelName().get().getName());
        userNameTextView.setText(userStorageReader.getSchoolContext().getUser().get().getUserName());
    }

    /**
     * Logs out before starting the login screen. FLAG_ACTIVITY_CLEAR_TOP clears activities above
     * an existing login activity in the task, and finishing the host activity removes the settings
     * screen.
     */
    @Click final void onLogoutClicked() {
        EFLogger.d(TAG, "log out pressed");
        LogoutUtils.logoutCurrentUser();
        Intent intent = new Intent(getActivity(), LoginActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    @Click final void onLanguageClicked() {
        // Slides the language screen in from the right over the settings container. The four
        // animations cover enter and exit plus the reverse pair used when Back pops the
        // transaction, which addToBackStack makes possible.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.settingsFragmentContainer, new LanguageSettingsFragment_())
                .addToBackStack(null)
                .commit();
    }

    @Click final void onQaToolClicked() {
        startActivity(new Intent(getActivity(), QAToolActivity.class) );
    }

    @Click final void onAboutClicked() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.settingsFragmentContainer, new AppAboutFragment_())
                .addToBackStack(null)
                .commit();
    }

    @Click final void onResetClicked() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.settingsFragmentContainer, new AppResetFragment_())
                .addToBackStack(null)
                .commit();
    }

    /**
     * The button, the row and the checkbox each toggle the same setting, so a tap anywhere on the
     * row gives one flip.
     */
    @Click final void onNetworkTrafficButtonClicked() {
        toggleCellularDataSetting();
    }

    @Click final void onNetworkTrafficItemClicked() {
        toggleCellularDataSetting();
    }

    @Click final void onNetworkTrafficCheckboxClicked() {
        toggleCellularDataSetting();
    }

    /**
     * Reads the stored value rather than the icon state, so the icon follows storage. Connectivity
     * is re-evaluated after saving so that the new flag is the one seen.
     */
    private void toggleCellularDataSetting() {
        boolean newValue = !appStorage.isUseCellularDataSettingEnable();
        appStorage.setUseCellularDataSetting(newValue);
        connectivityService.reevaluateConnectivity();
        updateCellularDataIcon(newValue);
    }

    /**
     * Sets the checkbox background drawable to level 1 when enabled and 0 when disabled, so that
     * background must draw differently by level, as a level-list does.
     */
    private void updateCellularDataIcon(boolean useCellularDataIsEnabled) {
        if (useCellularDataIsEnabled) {
            networkTrafficCheckbox.getBackground().setLevel(1);
        } else {
            networkTrafficCheckbox.getBackground().setLevel(0);
        }
    }

    @Click final void onMediaProxyButtonClicked() {
        toggleMediaProxySetting();
    }

    @Click final void onMediaProxyItemClicked() {
        toggleMediaProxySetting();
    }

    @Click final void onMediaProxyCheckboxClicked() {
        toggleMediaProxySetting();
    }

    /**
     * Same flip, save, re-evaluate and redraw order as the cellular toggle, applied to the media
     * proxy flag.
     */
    private void toggleMediaProxySetting() {
        boolean newValue = !appStorage.isMediaProxySettingEnable();
        appStorage.setMediaProxySetting(newValue);
        connectivityService.reevaluateConnectivity();
        updateMediaProxyIcon(newValue);
    }

    private void updateMediaProxyIcon(boolean mediaProxyIsEnabled) {
        if (mediaProxyIsEnabled) {
            mediaProxyCheckbox.getBackground().setLevel(1);
        } else {
            mediaProxyCheckbox.getBackground().setLevel(0);
        }
    }

    /**
     * Callback contract a host can implement to hear that settings were closed.
     */
    public interface SettingsDismissListener {

        /**
         * Callback for when Settings is dismissed.
         */
        public void onSettingsDismiss();

    }
}
