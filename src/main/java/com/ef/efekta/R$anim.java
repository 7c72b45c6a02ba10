/*
 * Maps each animation resource name to the integer ID that Android calls such as
 * AnimationUtils.loadAnimation take in place of the animation itself.
 */
package com.ef.efekta;

public final class R$anim {
    /**
     * IDs here run one apart in name order, from 2130968576 for card_flip_left_in to 2130968586
     * for slide_out_right.
     */
    public static final int card_flip_left_in = 2130968576;
    public static final int card_flip_left_out = 2130968577;
    public static final int card_flip_right_in = 2130968578;
    public static final int card_flip_right_out = 2130968579;
    public static final int hide_step_animation = 2130968580;
    public static final int hold = 2130968581;
    public static final int show_step_animation = 2130968582;
    public static final int slide_in_left = 2130968583;
    public static final int slide_in_right = 2130968584;
    public static final int slide_out_left = 2130968585;
    public static final int slide_out_right = 2130968586;
}
