/*
 * Stand-in for the outside debug view server (a tool that serves the view hierarchy to a desktop
 * viewer). Only NoOpViewServer extends it, and it overrides every member declared here.
 */
package com.ef.efekta.debug;

import android.app.Activity;
import android.view.View;

public abstract class ViewServer implements Runnable {

    public abstract boolean start();

    public abstract boolean stop();

    public abstract boolean isRunning();

    public abstract void addWindow(Activity activity);

    public abstract void removeWindow(Activity activity);

    public abstract void addWindow(View view, String windowName);

    public abstract void removeWindow(View view);

    public abstract void setFocusedWindow(Activity activity);

    public abstract void setFocusedWindow(View view);
}
