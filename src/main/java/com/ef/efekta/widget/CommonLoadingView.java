/*
 * LinearLayout that inflates a four-item loading indicator and animates it by setting each item's
 * background drawable level. initView inflates the layout, collects the four item views in order
 * and calls scheduleFrame. scheduleFrame posts message 0 with a 150 ms delay to a
 * LoadingViewHandler bound to this view. showNextFrame is the static step that derives the levels
 * from frameIndex and reversed.
 */
package com.ef.efekta.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ef.efekta.englishtown.R;

public class CommonLoadingView extends LinearLayout {

    int frameIndex = 0;
    boolean reversed = true;
    private View layoutView;
    View[] itemViews;
    private Handler handler = new LoadingViewHandler(this);

    // Sets the drawable level of each item for the current frame and advances the frame counter
    static void showNextFrame(CommonLoadingView view) {
        for (int i = 0; i < 4; i++) {
            // Example with reversed true and frameIndex 0: i = 0 to 3 give levels 5, 4, 3, 2 on
            // items 4, 3, 2, 1. Frame 1 gives 4, 3, 2, 1, and levels stay in the range 1 to 5.
            int level = (view.frameIndex + i) % 5;
            if (view.reversed) {
                level = 5 - level;
            }
            int index = view.reversed ? 4 - i - 1 : i;
            view.itemViews[index].getBackground().setLevel(level);
        }
        view.frameIndex++;
        // Resets long before int overflow; 100000000 is a multiple of 5, so the level cycle
        // continues without a jump.
        if (view.frameIndex == 100000000) {
            view.frameIndex = 0;
        }
    }

    public CommonLoadingView(Context context) {
        super(context);
        initView(context);
    }

    public CommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommonLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        layoutView = LayoutInflater.from(context).inflate(R.layout.common_loading, null);
        this.addView(layoutView);
        View root = layoutView;
        itemViews = new View[4];
        itemViews[0] = root.findViewById(R.id.common_loading_item1);
        itemViews[1] = root.findViewById(R.id.common_loading_item2);
        itemViews[2] = root.findViewById(R.id.common_loading_item3);
        itemViews[3] = root.findViewById(R.id.common_loading_item4);

        scheduleFrame();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    final void scheduleFrame() {
        handler.sendEmptyMessageDelayed(0, 150);
    }
}
