/*
 * On click, starts an asynchronous progress push from the QA tool, printing any exception instead
 * of letting it escape the click handler.
 */
package com.ef.efekta;

import android.view.View;

final class PushNowClickListener implements View.OnClickListener {
    private QAToolActivity activity;

    PushNowClickListener(QAToolActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        try {
            this.activity.progressPusher.pushNowAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
