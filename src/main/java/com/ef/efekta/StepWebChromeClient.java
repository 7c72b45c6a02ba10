package com.ef.efekta;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.ef.efekta.util.EFLogger;

/**
 * Logs the page's console messages, with their source and line, under the step activity's tag.
 */
final class StepWebChromeClient extends WebChromeClient {
    final StepActivity activity;

    StepWebChromeClient(StepActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        EFLogger.d(StepActivity.TAG, "console: " + consoleMessage.message() + " (" + consoleMessage.sourceId() + ":"
                + consoleMessage.lineNumber() + ")");
        // Returning true marks the message as handled by this client.
        return true;
    }
}
