/*
 * Holds integer ids for strings as public static final int fields, split between inline
 * compile-time constants and blank finals filled by the closing static initializer. Values rise
 * strictly in declaration order from 2131755011 to 2131755342, above every layout and drawable id.
 * The values 2131755011 through 2131755037 form one unbroken run of 27.
 */
package net.pelvevik.androidcolocator.resources;

/**
 * String resource ids.
 */
public final class StringIds {
    public static final int abc_action_bar_home_description = 2131755011;
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131755013;
    public static final int abc_action_mode_done = 2131755014;
    public static final int abc_activity_chooser_view_see_all;
    public static final int abc_activitychooserview_choose_application = 2131755016;
    /**
     * The block from here to abc_prepend_shortcut_label holds 12 blank finals in a row, 2131755017
     * through 2131755028, so none of them can be used as a switch case label.
     */
    public static final int abc_capital_off;
    public static final int abc_capital_on;
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint = 2131755029;
    public static final int abc_searchview_description_clear = 2131755030;
    public static final int abc_searchview_description_query = 2131755031;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131755033;
    public static final int abc_searchview_description_voice = 2131755034;
    public static final int abc_shareactionprovider_share_with = 2131755035;
    public static final int abc_shareactionprovider_share_with_application = 2131755036;
    public static final int abc_toolbar_collapse_description = 2131755037;
    /**
     * The consecutive run ends at 2131755037. This field jumps to 2131755308 and the last field to
     * 2131755342, and both are inline constants.
     */
    public static final int search_menu_title = 2131755308;
    public static final int status_bar_notification_info_overflow = 2131755342;

    static {
        // The static block assigns the 15 blank finals once each, in ascending order. It runs on
        // the first read of any of them, not on reads of the inline constants.
        abc_action_bar_up_description = 2131755012;
        abc_activity_chooser_view_see_all = 2131755015;
        abc_capital_off = 2131755017;
        abc_capital_on = 2131755018;
        abc_menu_alt_shortcut_label = 2131755019;
        abc_menu_ctrl_shortcut_label = 2131755020;
        abc_menu_delete_shortcut_label = 2131755021;
        abc_menu_enter_shortcut_label = 2131755022;
        abc_menu_function_shortcut_label = 2131755023;
        abc_menu_meta_shortcut_label = 2131755024;
        abc_menu_shift_shortcut_label = 2131755025;
        abc_menu_space_shortcut_label = 2131755026;
        abc_menu_sym_shortcut_label = 2131755027;
        abc_prepend_shortcut_label = 2131755028;
        abc_searchview_description_search = 2131755032;
    }
}
