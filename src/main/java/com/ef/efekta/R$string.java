package com.ef.efekta;

/**
 * Maps each string resource name to the ID that getString and setText take. The actual text is
 * looked up at run time for the device's locale, so code that holds only these IDs shows
 * translated text without changing. Some entries carry sample or default text for views, and
 * others hold labels for steps, settings and activity titles.
 */
public final class R$string {
    /**
     * IDs run one apart from 2131492864 to 2131492900, 37 strings in all; uppercase QA_Tool sorts
     * before app_name, so it takes the lowest ID.
     */
    public static final int QA_Tool = 2131492864;
    public static final int app_name = 2131492865;
    public static final int center_menu_def_counter_value = 2131492866;
    public static final int center_menu_def_description_value = 2131492867;
    public static final int center_menu_def_header_value = 2131492868;
    public static final int center_menu_def_pass_value = 2131492869;
    public static final int change_level_confirmation_message = 2131492870;
    public static final int change_level_confirmation_title = 2131492871;
    public static final int dashboard_continue_button_def_lesson_text = 2131492872;
    public static final int dashboard_loading_default = 2131492873;
    public static final int empty = 2131492874;
    public static final int ga_trackingId = 2131492875;
    public static final int hello_world = 2131492876;
    public static final int main_prototype_install_text = 2131492877;
    public static final int menu_settings = 2131492878;
    public static final int placeholder = 2131492879;
    public static final int questionmark = 2131492880;
    public static final int sample_long = 2131492881;
    public static final int settings_app_about = 2131492882;
    public static final int settings_legal_info = 2131492883;
    public static final int settings_logout_btn_text = 2131492884;
    public static final int settings_menu_text = 2131492885;
    public static final int settings_network_traffic_protect = 2131492886;
    public static final int smallestWidthDpd = 2131492887;
    /**
     * The four step_action strings sit next to each other at 2131492888 to 2131492891, one per
     * label.
     */
    public static final int step_action_continue = 2131492888;
    public static final int step_action_passed = 2131492889;
    public static final int step_action_perfect = 2131492890;
    public static final int step_action_start = 2131492891;
    public static final int title_activity_dashboard = 2131492892;
    public static final int title_activity_glpl = 2131492893;
    public static final int title_activity_native = 2131492894;
    public static final int title_activity_test_native = 2131492895;
    public static final int title_section1 = 2131492896;
    public static final int title_section2 = 2131492897;
    public static final int title_section3 = 2131492898;
    public static final int unit_desc_sample_text = 2131492899;
    public static final int unit_title_sample_text = 2131492900;
}
