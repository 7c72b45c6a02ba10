/*
 * Lets the user pick an app language from a list and applies it to both the backend study session
 * and the local language service. Selecting a row shows a progress overlay and starts
 * changeLanguageInBackground, which LanguageSettingsFragment_ runs off the UI thread. Its UI
 * follow-ups go through the @UiThread methods, which that subclass posts to a handler in call
 * order. On success the settings screen is popped and a tracking event is logged. On failure the
 * previous language is restored and, unless access was denied, an offline alert appears. The
 * fragment stays registered as a language listener from onCreate to onDestroy, so its labels
 * follow any change.
 */
package com.ef.efekta;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.language.LanguageDescription;
import com.ef.efekta.services.LanguageChangeListener;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.services.StudySessionResponse;
import com.ef.efekta.services.TrackingService;
import com.ef.efekta.widget.AlertDialogFactory;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

/**
 * Language picker. The host activity must implement SettingsFragment.SettingsDismissListener, and
 * LanguageSettingsFragment.LanguageSettingsListener as well, since both casts happen at runtime.
 */
@EFragment(R.layout.settings_language)
public class LanguageSettingsFragment extends Fragment implements
        LanguageChangeListener {
    @ViewById
    Button confirmButton;
    @ViewById
    Button cancelButton;
    @ViewById
    TextView titleView;
    @ViewById
    View warningDialog;
    @ViewById
    View progressDialog;
    @ViewById
    ListView languageListView;

    LanguageService languageService;
    private LanguageListAdapter languageAdapter;
    private TrackingService trackingService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackingService = ServiceProvider.getLoginService().getStudySession().getTrackingService();
        languageService = ServiceProvider.getLanguageService();
        languageService.addLanguageChangeListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the dismiss listener is checked here; the LanguageSettingsListener cast happens
        // later, on the background thread.
        if (!(activity instanceof SettingsFragment.SettingsDismissListener)) {
            throw new RuntimeException(activity.getClass().getSimpleName() + " does not implement required interface SettingsFragment.SettingsDismissListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        languageService.removeLanguageChangeListener(this);
    }

    @AfterViews
    final void initViews() {
        // The adapter is built on the first call only; later calls just reapply the texts.
        if (languageAdapter == null) {
            // Initialize a new list.
            languageAdapter = new LanguageListAdapter(this, getActivity(),
                    R.layout.settings_language_list_item,
                    languageService.getAvailableLanguages());

            languageListView.setAdapter(languageAdapter);
        }

        setTexts();
    }

    @ItemClick
    final void onLanguageSelected(int position) {
        LanguageDescription selected;
        
        // Grab the item from the list view.
        selected = (LanguageDescription) languageListView.getItemAtPosition(position);

        // show progress dialog
        progressDialog.setVisibility(View.VISIBLE);

        // The subclass override sends this to a background thread, so the click handler returns at
        // once with the overlay still visible.
        changeLanguageInBackground(selected);
    }

    @Click
    final void onBackButtonClicked() {
        // Back and close only pop the back stack; unlike a successful change, they do not call
        // onSettingsDismiss.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Click
    final void onCloseClicked() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Click
    final void onWarningDismissClicked() {
        dismissChangeDialog();
    }

    @Background
    void changeLanguageInBackground(LanguageDescription language) {
        // Kept for the end too, as the user may leave the page while the change runs.
        final LanguageSettingsListener listener = (LanguageSettingsListener) getActivity();

        // Notify the activity that the language change starts.
        listener.onStartChangingLanguage();

        SystemClock.sleep(10);

        // Initiate a language change request in background.
        String lastKey = this.languageService.getSelectedLanguage().getEnglishName();
        // The request sends the culture code, while the English name read just above is what the
        // failure branch restores locally.
        StudySessionResponse response = ServiceProvider
                .getLoginService().getStudySession().setLanguage(language.getCultureCode());

        if (response.isOK()) {
            // Succesfully change language in backend. Update local setting.
            this.languageService.changeLanguage(language.getEnglishName());

            // Trigger update of currently visible list
            updateLanguageList();

            // The UI tasks posted so far run in post order on the UI thread; this one-second pause
            // only delays hiding the overlay after the list refresh has been queued.
            SystemClock.sleep(1000);

            dismissProgressDialog();

            // Dismiss Settings-screen
            dismissSettings();

            // tracking for change the language
            trackingService.logEvent(TrackingService.TrackEventType.ChangeLanguage, language.getCultureCode(), null);

        } else {

            // Failed to change language in backend. Revert language.
            this.languageService.changeLanguage(lastKey);

            // Only ACCESS_DENIED, compared by reference, suppresses the alert; every other failure
            // shows the offline message.
            dismissProgressDialog();
            // No alert when access was denied.
            if (response != StudySessionResponse.ACCESS_DENIED)
                showAlertLanguageChangeFailed();
        }

        // Notify the activity that the language change has finished.
        listener.onFinishChangingLanguage();
    }

    @UiThread
    void updateLanguageList() {
        languageAdapter.notifyDataSetChanged();
    }

    @UiThread
    void showAlertLanguageChangeFailed() {

        // alert that the language change failed
        String title = languageService.get(Str.LAN_POPUP_DEFAULT_TITLE);
        // Any failure other than access denied is reported with the offline text, whatever the
        // actual cause.
        String message = languageService.get(Str.LAN_YOU_ARE_OFFLINE);
        AlertDialogFactory.getIntance()
                .createAlert(getActivity(), title, message).show();
    }

    @UiThread
    void dismissProgressDialog() {
        progressDialog.setVisibility(View.GONE);
    }

    /**
     * Pops this page and then tells the host; this is reached only after a successful change.
     */
    @UiThread
    void dismissSettings() {
        getActivity().getSupportFragmentManager().popBackStack();
        ((SettingsFragment.SettingsDismissListener) getActivity()).onSettingsDismiss();
    }

    @UiThread
    void dismissChangeDialog() {
        warningDialog.setVisibility(View.GONE);
    }

    @UiThread
    void setTexts() {

        // Reads the strings in the current language, so calling this after a change relabels the
        // page.
        titleView.setText(languageService
                .get(Str.LAN_SETTINGS_CHANGE_LANGUAGE));
        confirmButton.setText(languageService.get(Str.LAN_CONFIRM));
        cancelButton.setText(languageService.get(Str.LAN_CANCEL));
    }

    @Override
    public void onLanguageChanged() {
        // Called through the registration made in onCreate; in LanguageSettingsFragment_ the
        // relabel is posted to the UI thread.
        setTexts();
    }

    /**
     * Implemented by the host activity. Both methods are called on the background thread, and
     * onFinishChangingLanguage runs after either outcome, possibly before the posted UI tasks have
     * run.
     */
    public interface LanguageSettingsListener
    {
      public abstract void onFinishChangingLanguage();

      public abstract void onStartChangingLanguage();
    }
}
