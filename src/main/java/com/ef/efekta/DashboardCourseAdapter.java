/*
 * Shows enrollable courses in a list, bolding the row whose group code matches the active course's
 * type code, and sizes the list to its widest row. Each getView call measures its row's text and
 * raises a running maximum. When the last position is drawn, that maximum plus padding becomes the
 * ListView width. Item ids come from a group-name index built once in the constructor.
 */
package com.ef.efekta;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.model.EnrollableCourse;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.storage.UserStorageReader;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.widget.EFStyledTextView;

import java.util.HashMap;
import java.util.List;

final class DashboardCourseAdapter extends ArrayAdapter<EnrollableCourse> {
    /**
     * Maps group name to position. With duplicate names the later position wins, so both rows
     * report the same id, and names added after construction get no entry.
     */
    private HashMap<String, Integer> groupIndexMap = new HashMap<String, Integer>();

    private DashboardActivity activity;
    private float maxItemWidth = 0;

    public DashboardCourseAdapter(DashboardActivity activity, Context context, int resource, int textViewResourceId, List<EnrollableCourse> objects) {
        super(context, R.layout.dashboard_course_menu_item, R.id.textViewCourseItem, objects);

        this.activity = activity;

        for (int i = 0; i < objects.size(); ++i) {
            groupIndexMap.put(objects.get(i).getGroupName(), i);
        }
    }

    @Override
    public long getItemId(int position) {
        String groupName = getItem(position).getGroupName();
        return groupIndexMap.get(groupName);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserStorageReader userStorageReader = ServiceProvider.getLoginService().getStudySession().getUserStorageReader();

        View listItem = super.getView(position, convertView, parent);
        if (listItem != null) {
            EnrollableCourse courseItem = getItem(position);
            // The match is checked on every call, so the bold row follows the active course as
            // soon as the list redraws.
            if (userStorageReader.getActiveCourse().getCourseTypeCode().equals(courseItem.getGroupCode())) {
                ((EFStyledTextView) listItem).setTypeface(((EFStyledTextView) listItem).getTypeface(), Typeface.BOLD);
            } else {
                ((EFStyledTextView) listItem).setTypeface(((EFStyledTextView) listItem).getTypeface(), Typeface.NORMAL);
            }

            float itemWidth = activity.measureTextWidth(courseItem.getGroupName(), ((EFStyledTextView) listItem).getTypeface(), ((EFStyledTextView) listItem).getTextSize());
            itemWidth += Utils.dpToPixels(activity, 16);
            // The maximum only grows: a row with 120 px of text counts as 120 plus 16 dp, and
            // narrower rows drawn later leave it unchanged.
            if (maxItemWidth < itemWidth) {
                maxItemWidth = itemWidth;
                EFLogger.i(DashboardActivity.TAG, "Resize position:" + position + " maxWidth:" + maxItemWidth + " " + courseItem.getGroupName());
            }
        }

        // Once the last item has been sized, apply the widest width to the ListView.
        if (position == getCount() - 1) {
            // This runs whenever the last position is drawn, including after a scroll, so the list
            // can widen later but never narrows.
            ViewGroup.LayoutParams params = activity.courseListView.getLayoutParams();
            params.width = ((int) maxItemWidth) + Utils.dpToPixels(getContext(), 56);
            activity.courseListView.setLayoutParams(params);
        }

        return listItem;
    }
}
