/*
 * Lets page JavaScript ask how much of the web page the soft keyboard hides, beyond the activity's
 * bottom bar, measured in page units.
 */
package com.ef.efekta;

import android.graphics.Rect;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.ef.efekta.util.EFLogger;

/**
 * this class implements a JavaScript interface for the Web browser. So JavaScript
 * code can access the function defined here.
 *
 */
public class StepActivityJsInterface {
    private StepActivity activity;
    public StepActivityJsInterface(StepActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public int getKeyboardHeight(int webPageHeight) {
        int webViewHeight = activity.webView.getHeight();
        float webPageZoomRatio = ((float)webPageHeight)/((float)webViewHeight);

        EFLogger.d(StepActivity.TAG, "keyboard: webPage Height: "+webPageHeight+", and webView Height:" + webViewHeight + ", and webPageZoomRation:" + webPageZoomRatio);

        // screenHeight
        Rect displayFrame = new Rect();
        View contentRootView = (View) activity.activityContainer.getParent();
        contentRootView.getWindowVisibleDisplayFrame(displayFrame);
        int screenHeight = contentRootView.getRootView().getHeight();

        // keyboard Height
        int keyboardHeight = screenHeight-(displayFrame.bottom-displayFrame.top) ;

        // bottom bar Height
        int bottomBarHeight = activity.bottomBarFragment.getView().getHeight();

        // reDress for zoom ratio
        EFLogger.d(StepActivity.TAG, "Keyboard: screenHeight:" + screenHeight + ", and keyboard height : "
                + keyboardHeight + ", and bottombarHeight:" + bottomBarHeight);
        int reduceHeight = (int) ((keyboardHeight-bottomBarHeight) * webPageZoomRatio);
        EFLogger.d(StepActivity.TAG, "Keyboard: web page reduce height: " + reduceHeight);
        return reduceHeight;
    }
}
