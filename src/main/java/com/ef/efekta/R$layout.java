package com.ef.efekta;

/**
 * Maps each layout resource name to the ID that setContentView and LayoutInflater.inflate take. An
 * activity, a fragment or a tile view picks its screen by passing one of these numbers. Each ID
 * names exactly one inflatable XML layout, and dashboard, settings and tile variants each have
 * their own entry.
 */
public final class R$layout {
    /**
     * IDs run one apart in name order, from 2130903040 for activity to 2130903083 for video, which
     * gives 44 layouts.
     */
    public static final int activity = 2130903040;
    public static final int activity_appmustupdate = 2130903041;
    /**
     * R$menu also has an activity_dashboard, with ID 2131623936; resource types keep separate ID
     * ranges, so the same name can appear in both classes.
     */
    public static final int activity_dashboard = 2130903042;
    public static final int activity_glpl = 2130903043;
    public static final int activity_instructions_fragment = 2130903044;
    public static final int activity_main = 2130903045;
    public static final int activity_native = 2130903046;
    public static final int activity_test_animations = 2130903047;
    public static final int activity_test_native = 2130903048;
    public static final int alert = 2130903049;
    public static final int alert_image = 2130903050;
    public static final int binder_ex = 2130903051;
    public static final int book_pl = 2130903052;
    public static final int bottom_bar = 2130903053;
    public static final int center_menu = 2130903054;
    public static final int center_menu_item = 2130903055;
    public static final int common_loading = 2130903056;
    public static final int custom_unit = 2130903057;
    public static final int dashboard_course_menu_item = 2130903058;
    /**
     * dashboard_glpl_tile and dashboard_tile_glpl are two distinct layouts, with IDs 2130903059
     * and 2130903062, so the one passed to the inflater has to be picked by its exact name.
     */
    public static final int dashboard_glpl_tile = 2130903059;
    public static final int dashboard_tile_courseware = 2130903060;
    public static final int dashboard_tile_gl = 2130903061;
    public static final int dashboard_tile_glpl = 2130903062;
    public static final int dashboard_tile_glpladobe = 2130903063;
    public static final int dashboard_tile_pl = 2130903064;
    public static final int dashboard_tile_view = 2130903065;
    public static final int languagemenu = 2130903066;
    public static final int lesson_tile_prototype = 2130903067;
    public static final int level_navigation = 2130903068;
    public static final int login = 2130903069;
    public static final int login_lang_menu_item = 2130903070;
    public static final int mediaproxy_videoview = 2130903071;
    public static final int qatool = 2130903072;
    public static final int roleplay_fragment = 2130903073;
    public static final int settings = 2130903074;
    public static final int settings_app_about = 2130903075;
    public static final int settings_app_reset = 2130903076;
    public static final int settings_language = 2130903077;
    public static final int settings_language_list_item = 2130903078;
    public static final int step_summary = 2130903079;
    public static final int unit1 = 2130903080;
    /**
     * unit_tile and unit_tile_low are separate layouts with neighbouring IDs, 2130903081 and
     * 2130903082.
     */
    public static final int unit_tile = 2130903081;
    public static final int unit_tile_low = 2130903082;
    public static final int video = 2130903083;
}
