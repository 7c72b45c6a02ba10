/*
 * Three 100 ms Animation subclasses that change a view's layout parameters on each frame rather
 * than its drawing transform. DropAnimation moves the top or bottom margin by a set distance,
 * forward or back. HideViewAnimation shrinks the height to zero, and ShowViewAnimation grows it
 * from zero to a target. Each one casts the params to RelativeLayout.LayoutParams, so the view
 * must be a child of a RelativeLayout. Each frame writes the params back with setLayoutParams,
 * which requests a new layout.
 */
package com.ef.efekta;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class Animations {

    public static class DropAnimation extends Animation
    {
        private final View view;
        private final int distance;
        private final boolean anchorBottom;
        /**
         * Read once in the constructor, not when the animation starts; later margin changes are
         * not picked up as the base.
         */
        private int startMargin;
        /**
         * 1 for forward, -1 for reverse; any other value leaves the margin untouched.
         */
        private int direction = 1;

        public DropAnimation(final View view, final int distance, final boolean anchorBottom) {
            this.view = view;
            this.distance = distance;
            this.anchorBottom = anchorBottom;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

            if (anchorBottom) {
                startMargin = layoutParams.bottomMargin;
            } else {
                startMargin = layoutParams.topMargin;
            }

            setDuration(100);
        }

        public void setAnimateForward() {
            direction = 1;
        }

        public void setAnimateReverse() {
            direction = -1;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

            if (anchorBottom) {
                if (direction == 1) {
                    // Forward goes from startMargin to startMargin - distance. Example: distance
                    // 50 and start 10 give -15 at t = 0.5 and -40 at the end.
                    layoutParams.bottomMargin = (int)(-interpolatedTime * distance) + startMargin;
                } else if (direction == -1) {
                    // Reverse goes from startMargin - distance back to startMargin. With the same
                    // numbers, t = 0.5 gives -50 + 25 + 10 = -15 and t = 1 gives 10.
                    layoutParams.bottomMargin = -distance + (int)(distance * interpolatedTime) + startMargin;
                }
            } else {
                if (direction == 1) {
                    layoutParams.topMargin = (int)(-interpolatedTime * distance) + startMargin;
                } else if (direction == -1) {
                    layoutParams.topMargin = -distance + (int)(distance * interpolatedTime) + startMargin;
                }
            }

            view.setLayoutParams(layoutParams);
        }
    }

    public static class HideViewAnimation extends Animation {
        private final View view;
        /**
         * The layout-parameter height at construction, not the measured height.
         */
        private int startHeight;

        public HideViewAnimation(final View view) {
            this.view = view;
            startHeight = view.getLayoutParams().height;
            setDuration(100);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

            // Linear shrink; startHeight 200 gives 150 at t = 0.25 and 0 at the end.
            layoutParams.height = (int)(startHeight - (startHeight * interpolatedTime));

            view.setLayoutParams(layoutParams);
        }
    }

    public static class ShowViewAnimation  extends Animation {
        private final View view;
        private final int targetHeight;

        public ShowViewAnimation(final View view, final int targetHeight) {
            this.view = view;
            this.targetHeight = targetHeight;
            setDuration(100);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

            // Always starts from 0 whatever the current height; target 200 gives 50 at t = 0.25.
            layoutParams.height = (int)(targetHeight * interpolatedTime);

            view.setLayoutParams(layoutParams);
        }
    }

}
