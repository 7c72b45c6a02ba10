/*
 * Wraps one root view and finds its children by id, returning each as the view type the caller
 * expects.
 */
package com.ef.efekta;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AbstractViewBinder {
    protected final View view;

    public AbstractViewBinder(View v) {
        this.view = v;
    }

    public TextView findTextView(int id) {
        return findView(id);
    }

    public Button findButton(int id) {
        return findView(id);
    }

    /**
     * The cast is unchecked, so a wrong view type only surfaces as a ClassCastException where the
     * caller uses the result.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T)this.view.findViewById(id);
    }

    protected TextView findTextView(View v, int id) {
        return (TextView) v.findViewById(id);
    }

    public View getView(){ return view; }
}
