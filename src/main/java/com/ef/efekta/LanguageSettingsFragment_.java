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

/**
 * Subclass that binds views and routes background and UI-thread methods onto an executor or the
 * main Handler.
 */
public final class LanguageSettingsFragment_ extends LanguageSettingsFragment
{
  /**
   * Created with the looper of the thread that constructs the fragment, normally the main thread,
   * which is where posted UI work runs.
   */
  private Handler handler = new Handler();
  private View rootView;

  /**
   * Returns null before onCreateView has produced a root view.
   */
  public final View findViewById(int paramInt)
  {
    if (this.rootView == null)
      return null;
    return this.rootView.findViewById(paramInt);
  }

  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
  }

  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    this.rootView = super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    // Falls back to inflating the settings layout when the superclass supplies no view.
    if (this.rootView == null)
      this.rootView = paramLayoutInflater.inflate(R.layout.settings_language, paramViewGroup, false);
    return this.rootView;
  }

  @Override
  public final void onViewCreated(View paramView, Bundle paramBundle)
  {
    super.onViewCreated(paramView, paramBundle);
    findViewById(R.id.backButton);
    this.titleView = ((TextView)findViewById(R.id.title));
    this.warningDialog = findViewById(R.id.warningDialog);
    this.confirmButton = ((Button)findViewById(R.id.okButton));
    this.progressDialog = findViewById(R.id.progressDialog);
    this.languageListView = ((ListView)findViewById(R.id.listLanguage));
    this.cancelButton = ((Button)findViewById(R.id.cancelButton));
    findViewById(R.id.warningText);
    View localView1 = findViewById(R.id.title);
    // Each listener is attached only if its view exists in the layout.
    if (localView1 != null)
      localView1.setOnClickListener(new LanguageSettingsCloseClickListener(this));
    View localView2 = findViewById(R.id.backButton);
    if (localView2 != null)
      localView2.setOnClickListener(new LanguageSettingsBackClickListener(this));
    View localView3 = findViewById(R.id.cancelButton);
    if (localView3 != null)
      localView3.setOnClickListener(new LanguageSettingsWarningDismissClickListener(this));
    AdapterView localAdapterView = (AdapterView)findViewById(R.id.listLanguage);
    if (localAdapterView != null)
      localAdapterView.setOnItemClickListener(new LanguageItemClickListener(this));
    // initViews runs after all fields are bound, since it uses languageListView.
    initViews();
  }

  public static FragmentBuilder_ builder()
  {
    return new FragmentBuilder_((byte)0);
  }

  @Override
  public final void changeLanguageInBackground(LanguageDescription paramLanguageDescription)
  {
    // The base method body runs on a background executor, not the calling thread.
    BackgroundExecutor.execute(new LanguageSelectRunnable(this, paramLanguageDescription));
  }

  @Override
  public final void dismissChangeDialog()
  {
    // Each UI method posts its base implementation to the handler, so it runs later on the
    // handler's thread rather than immediately.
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

      private Bundle args = new Bundle();

      /**
       * The byte argument only selects this package-visible constructor.
       */
      FragmentBuilder_(byte unused) {
          this();
      }

      private FragmentBuilder_() {
      }

      /**
       * Build the fragment with this builder arguments.
       * 
       * @return The corresponding {@link com.ef.efekta.LanguageSettingsFragment
       *         LanguageSettingsFragment}.
       */
      public LanguageSettingsFragment build() {
          LanguageSettingsFragment_ fragment_ = new LanguageSettingsFragment_();
          // The fragment gets a Bundle, currently empty, as its arguments.
          fragment_.setArguments(args);
          return fragment_;
      }

  }
}
