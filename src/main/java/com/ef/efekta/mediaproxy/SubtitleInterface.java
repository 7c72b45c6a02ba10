/*
 * Subtitle, overlay and play-button operations, with the two button type codes; the click listener
 * receives a button type code.
 */
package com.ef.efekta.mediaproxy;

public interface SubtitleInterface {

    /**
     * Distinct bit values, 1 and 2.
     */
    public static final int BUTTON_REPLAY = 0b0001;
    public static final int BUTTON_PLAY   = 0b0010;

    public void setSubtitleVisible(boolean enable);

    public void setSubtitleText(String text);

    public void setOverlayVisible(boolean enable);

    public void setOverlayText(String text);

    public void showPlayButton(int type);

    public static interface OnClickPlayButtonListener {
        public void onClick(int type);
    }
}
