/*
 * Two values naming the app's move into the background or into the foreground.
 */
package com.ef.efekta;

public enum AppLifecycleEvent {
    ENTER_BACKGROUND,
    ENTER_FOREGROUND
}
