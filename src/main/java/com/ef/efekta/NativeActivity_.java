package com.ef.efekta;

import android.os.Bundle;
import android.view.Window;

/**
 * Subclass that applies the no-title window feature; the base class sets the layout itself.
 */
public final class NativeActivity_ extends NativeActivity
{

    /**
     * Only the window feature is added here; everything else is inherited from the base class.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

}
