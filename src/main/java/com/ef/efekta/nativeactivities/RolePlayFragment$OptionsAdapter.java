package com.ef.efekta.nativeactivities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ef.efekta.englishtown.R;

/**
 * Shows option strings and highlights the row the fragment marks as selected.
 */
class RolePlayFragment$OptionsAdapter extends ArrayAdapter<String> {

    private final RolePlayFragment fragment;

    public RolePlayFragment$OptionsAdapter(RolePlayFragment fragment,
            Context context, int resource, String[] options) {
        super(context, resource, options);
        this.fragment = fragment;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Background 0 clears any highlight left on a recycled row.
        int bgResId = position == fragment.selectedOptionIndex ? R.drawable.centerMenuItemPressedBg : 0;
        row.setBackgroundResource(bgResId);
        return row;
    }
}
