package com.ef.efekta;

/**
 * Callbacks the host activity receives around a background language change.
 */
public abstract interface LanguageSettingsFragment$LanguageSettingsListener
{
  public abstract void onFinishChangingLanguage();

  public abstract void onStartChangingLanguage();
}
