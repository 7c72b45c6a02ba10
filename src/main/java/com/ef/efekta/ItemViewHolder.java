/*
 * Groups one item's container, icon and four text views so that code can reach all of them through
 * one object.
 */
package com.ef.efekta;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ItemViewHolder {
    TextView fourthText;
    ImageView icon;
    TextView firstText;
    RelativeLayout container;
    TextView secondText;
    TextView thirdText;

    ItemViewHolder() {}
}
