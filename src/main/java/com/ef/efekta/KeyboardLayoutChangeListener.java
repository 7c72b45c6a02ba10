/*
 * Tracks whether the soft keyboard is shown by comparing the window's visible frame with the root
 * view height on each layout change. When the keyboard goes from shown to hidden, it tells the
 * page to unfocus its input.
 */
package com.ef.efekta;

import android.graphics.Rect;
import android.view.View;

import com.ef.efekta.util.EFLogger;

final class KeyboardLayoutChangeListener implements View.OnLayoutChangeListener {
    private boolean keyboardVisible;
    private StepActivityWebViewSetupRunnable webViewSetup;

    KeyboardLayoutChangeListener(StepActivityWebViewSetupRunnable webViewSetupRunnable) {
        this.webViewSetup = webViewSetupRunnable;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Rect visibleFrame = new Rect();
        View frame = ((View) this.webViewSetup.activity.activityContainer.getParent());
        frame.getWindowVisibleDisplayFrame(visibleFrame);
        int rootHeight = frame.getRootView().getHeight();
        // The height hidden from the visible frame. For example, a 1200 px root with a visible
        // frame from 0 to 700 gives 500.
        int keyboardHeight = rootHeight - (visibleFrame.bottom - visibleFrame.top);
        EFLogger.d(StepActivity.TAG, "Keyboard Size: " + keyboardHeight);
        // At or below a third of the root height the keyboard counts as hidden. With 500 > 400 it
        // counts as shown, so the unfocus call is sent only on a shown-to-hidden change.
        if(keyboardHeight <= rootHeight / 3) {
            if(this.keyboardVisible) {
                this.webViewSetup.activity.webView.loadUrl("javascript:window.ET.NA.unfocusInput()");
                this.keyboardVisible = false;
            }

            return;
        }

        this.keyboardVisible = true;
    }
}
