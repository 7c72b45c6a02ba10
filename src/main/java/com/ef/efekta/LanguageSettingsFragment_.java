/*
 * Wires the language fragment's views and click handlers once its view exists, and routes its
 * threaded methods. The background change is handed to BackgroundExecutor. Each UI-thread method
 * is posted to a handler as a runnable that calls back the matching super$ method, which runs the
 * parent's own body. A builder creates instances that carry an empty argument bundle.
 */
package com.ef.efekta;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.language.LanguageDescription;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class LanguageSettingsFragment_ extends LanguageSettingsFragment
{
  /**
   * Created along with the fragment, so it posts to the looper of the thread that constructs it;
   * UI tasks run there even when queued from the background change.
   */
  private Handler handler = new Handler();
  private View rootView;

  /**
   * Returns null until onCreateView has stored the root, so every lookup below depends on that
   * order.
   */
  public final View findViewById(int id)
  {
    if (this.rootView == null)
      return null;
    return this.rootView.findViewById(id);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Falls back to inflating settings_language when the parent supplies no view; attachToRoot is
    // false because the framework adds the returned view to the container.
    this.rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (this.rootView == null)
      this.rootView = inflater.inflate(R.layout.settings_language, container, false);
    return this.rootView;
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    findViewById(R.id.backButton);
    this.titleView = ((TextView)findViewById(R.id.title));
    this.warningDialog = findViewById(R.id.warningDialog);
    this.confirmButton = ((Button)findViewById(R.id.okButton));
    this.progressDialog = findViewById(R.id.progressDialog);
    this.languageListView = ((ListView)findViewById(R.id.listLanguage));
    this.cancelButton = ((Button)findViewById(R.id.cancelButton));
    findViewById(R.id.warningText);
    // Tapping the title closes the page and cancel dismisses the warning; each listener is set
    // only if its view exists in the layout.
    View view_title = findViewById(R.id.title);
    if (view_title != null)
      view_title.setOnClickListener(new LanguageSettingsCloseClickListener(this));
    View view_backButton = findViewById(R.id.backButton);
    if (view_backButton != null)
      view_backButton.setOnClickListener(new LanguageSettingsBackClickListener(this));
    View view_cancelButton = findViewById(R.id.cancelButton);
    if (view_cancelButton != null)
      view_cancelButton.setOnClickListener(new LanguageSettingsWarningDismissClickListener(this));
    AdapterView view_listLanguage = (AdapterView)findViewById(R.id.listLanguage);
    if (view_listLanguage != null)
      view_listLanguage.setOnItemClickListener(new LanguageItemClickListener(this));
    // Called last, after every field is bound, since initViews uses the list view.
    initViews();
  }

  public static FragmentBuilder_ builder()
  {
    return new FragmentBuilder_();
  }

  @Override
  public final void changeLanguageInBackground(LanguageDescription language)
  {
    // The call from onLanguageSelected lands here and hands the language to a
    // LanguageSelectRunnable on BackgroundExecutor.
    BackgroundExecutor.execute(new LanguageSelectRunnable(this, language));
  }

  @Override
  public final void dismissChangeDialog()
  {
    this.handler.post(new LanguageSettingsDismissChangeDialogRunnable(this));
  }

  @Override
  public final void dismissProgressDialog()
  {
    this.handler.post(new LanguageSettingsDismissProgressRunnable(this));
  }

  @Override
  public final void dismissSettings()
  {
    this.handler.post(new LanguageSettingsDismissSettingsRunnable(this));
  }

  @Override
  public final void setTexts()
  {
    // Posting defers the work even on the UI thread; for example, setTexts called from initViews
    // runs after onViewCreated returns.
    this.handler.post(new LanguageSettingsSetTextsRunnable(this));
  }

  @Override
  public final void showAlertLanguageChangeFailed()
  {
    this.handler.post(new LanguageSettingsChangeFailedRunnable(this));
  }

  @Override
  public final void updateLanguageList()
  {
    this.handler.post(new LanguageSettingsUpdateListRunnable(this));
  }

  /**
   * These bypass the overrides, which would otherwise post again instead of running the parent
   * body.
   */
  void super$dismissProgressDialog()
  {
    super.dismissProgressDialog();
  }

  void super$changeLanguageInBackground(LanguageDescription description)
  {
    super.changeLanguageInBackground(description);
  }

  void super$dismissSettings()
  {
    super.dismissSettings();
  }

  void super$setTexts()
  {
    super.setTexts();
  }

  void super$showAlertLanguageChangeFailed()
  {
    super.showAlertLanguageChangeFailed();
  }

  void super$dismissChangeDialog()
  {
    super.dismissChangeDialog();
  }

  void super$updateLanguageList()
  {
    super.updateLanguageList();
  }

  /**
   * Fragment Builder for {@link com.ef.efekta.LanguageSettingsFragment
   * LanguageSettingsFragment}.
   * Call {@link #build()} to get the fragment instance.
   * 
   */
  public static class FragmentBuilder_ {

      /**
       * No method here adds to it, so each built fragment gets an empty bundle.
       */
      private Bundle args = new Bundle();

      private FragmentBuilder_() {
      }

      /**
       * Build the fragment with this builder arguments.
       * 
       * @return The corresponding {@link com.ef.efekta.LanguageSettingsFragment
       *         LanguageSettingsFragment}.
       */
      public LanguageSettingsFragment build() {
          // Creates the subclass so that view binding and thread routing apply, and returns it as
          // the base type.
          LanguageSettingsFragment_ fragment_ = new LanguageSettingsFragment_();
          fragment_.setArguments(args);
          return fragment_;
      }

  }
}
