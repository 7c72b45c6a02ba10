package com.ef.efekta;

/**
 * Called by whatever owns settings when they close.
 */
public interface SettingsFragment$SettingsDismissListener {
    
    /**
     * Callback for when Settings is dismissed.
     */
    public void onSettingsDismiss();
    
}
