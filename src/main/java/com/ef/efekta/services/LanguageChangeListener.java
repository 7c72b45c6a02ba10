package com.ef.efekta.services;

/**
 * Notify about language change
 */
public interface LanguageChangeListener {
    /**
     * Called from inside changeLanguage, on the calling thread, while the service lock is held.
     */
    void onLanguageChanged();
}
