/*
 * Holds integer ids for drawables as public static final int fields that other code reads
 * directly; there are no methods and no instance state. The fields come in two forms. Those
 * initialized where they are declared are compile-time constants, and their values are copied into
 * any class that references them when that class is compiled. The blank finals get their values in
 * the static initializer at the end, so references to them read the field at run time, and the
 * first such read runs that initializer. Values rise strictly in declaration order, so no two
 * fields here share a value, and the whole range, 2131165222 to 2131167034, lies below every
 * layout and string id.
 */
package net.pelvevik.androidcolocator.resources;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {
    /**
     * This is a blank final: it has no value here and is assigned exactly once in the static block
     * below. Java rejects the class if that assignment is removed or repeated. Because it is not a
     * constant variable, it cannot serve as a switch case label or as an annotation element value.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;
    /**
     * This is an inline constant: classes compiled against this one embed 2131165223 itself, so
     * changing the number here has no effect on them until they are recompiled too.
     */
    public static final int abc_action_bar_item_background_material = 2131165223;
    public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    public static final int abc_btn_check_material_anim;
    /**
     * From 2131165222 to 2131165300 the values form one unbroken run of 79 consecutive integers
     * across both declaration forms. For example, the static-block value 2131165226 above is
     * followed by the inline values 2131165227 and 2131165228 here. Every number in that span is
     * therefore taken, and a new id with a value inside it would duplicate an existing one.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165227;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165228;
    public static final int abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_material_anim;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165233;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165234;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165235;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165236;
    /**
     * These three blank finals take the consecutive values 2131165237, 2131165238 and 2131165239
     * from the static block, filling the gap between the inline 2131165236 above and 2131165240
     * below.
     */
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha;
    public static final int abc_control_background_material = 2131165240;
    public static final int abc_dialog_material_background;
    public static final int abc_edit_text_material;
    public static final int abc_ic_ab_back_material;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165244;
    public static final int abc_ic_clear_material = 2131165245;
    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_material = 2131165247;
    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_overflow_material = 2131165250;
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_material = 2131165254;
    public static final int abc_ic_voice_search_api_material = 2131165255;
    public static final int abc_item_background_holo_dark = 2131165256;
    public static final int abc_item_background_holo_light = 2131165257;
    public static final int abc_list_divider_material = 2131165258;
    public static final int abc_list_divider_mtrl_alpha;
    public static final int abc_list_focused_holo = 2131165260;
    public static final int abc_list_longpressed_holo = 2131165261;
    public static final int abc_list_pressed_holo_dark = 2131165262;
    public static final int abc_list_pressed_holo_light = 2131165263;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165264;
    public static final int abc_list_selector_background_transition_holo_light = 2131165265;
    public static final int abc_list_selector_disabled_holo_dark = 2131165266;
    public static final int abc_list_selector_disabled_holo_light = 2131165267;
    public static final int abc_list_selector_holo_dark = 2131165268;
    public static final int abc_list_selector_holo_light = 2131165269;

    /**
     * The blank line above does not break the numbering: abc_list_selector_holo_light ends at
     * 2131165269, and this field continues with 2131165270 from the static block.
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material;
    public static final int abc_ratingbar_small_material;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165275;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165276;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165277;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165278;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165279;
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material;
    public static final int abc_star_black_48dp;
    public static final int abc_star_half_black_48dp;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    /**
     * This is the only inline constant among the many blank finals around it, and it sits at
     * 2131165290, between abc_tab_indicator_material's 2131165289 and abc_text_cursor_material's
     * 2131165291.
     */
    public static final int abc_tab_indicator_mtrl_alpha = 2131165290;
    public static final int abc_text_cursor_material;
    public static final int abc_text_select_handle_left_mtrl;
    public static final int abc_text_select_handle_middle_mtrl;
    public static final int abc_text_select_handle_right_mtrl;
    public static final int abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha;
    public static final int abc_textfield_search_material;
    /**
     * This field holds 2131165300, the last value of the unbroken run. The next field starts at
     * 2131165334, which leaves the 33 numbers from 2131165301 to 2131165333 unused in this class.
     */
    public static final int abc_vector_test = 2131165300;
    /**
     * From here to the end every field is initialized inline, so all of them are compile-time
     * constants that can appear in switch case labels, and none of them depends on the static
     * block.
     */
    public static final int btn_checkbox_checked_mtrl = 2131165334;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165335;
    public static final int btn_checkbox_unchecked_mtrl = 2131165336;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165337;
    public static final int btn_radio_off_mtrl = 2131165338;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165339;
    public static final int btn_radio_on_mtrl = 2131165340;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165341;
    /**
     * The values jump from 2131165341 to 2131166253, then run consecutively through the 12
     * notification-related fields to 2131166264.
     */
    public static final int notification_action_background = 2131166253;
    public static final int notification_bg = 2131166254;
    public static final int notification_bg_low = 2131166255;
    public static final int notification_bg_low_normal = 2131166256;
    public static final int notification_bg_low_pressed = 2131166257;
    public static final int notification_bg_normal = 2131166258;
    public static final int notification_bg_normal_pressed = 2131166259;
    public static final int notification_icon_background = 2131166260;
    public static final int notification_template_icon_bg = 2131166261;
    public static final int notification_template_icon_low_bg = 2131166262;
    public static final int notification_tile_bg = 2131166263;
    public static final int notify_panel_notification_icon_bg = 2131166264;
    /**
     * This pair holds the two highest values in the class, 2131167033 and 2131167034, so a value
     * added after them that keeps the ascending order must exceed 2131167034.
     */
    public static final int tooltip_frame_dark = 2131167033;
    public static final int tooltip_frame_light = 2131167034;

    static {
        // The static block runs once, when the class is first initialized, for example on the
        // first read of any blank final above. Inline constants read from other classes are
        // already embedded and do not trigger it. Each of the 45 blank finals is assigned here
        // exactly once, in ascending value order from 2131165222 to 2131165299. The order does not
        // matter for correctness, because no assignment reads another field.
        abc_ab_share_pack_mtrl_alpha = 2131165222;
        abc_btn_borderless_material = 2131165224;
        abc_btn_check_material = 2131165225;
        abc_btn_check_material_anim = 2131165226;
        abc_btn_colored_material = 2131165229;
        abc_btn_default_mtrl_shape = 2131165230;
        abc_btn_radio_material = 2131165231;
        abc_btn_radio_material_anim = 2131165232;
        abc_cab_background_internal_bg = 2131165237;
        abc_cab_background_top_material = 2131165238;
        abc_cab_background_top_mtrl_alpha = 2131165239;
        abc_dialog_material_background = 2131165241;
        abc_edit_text_material = 2131165242;
        abc_ic_ab_back_material = 2131165243;
        abc_ic_commit_search_api_mtrl_alpha = 2131165246;
        abc_ic_menu_copy_mtrl_am_alpha = 2131165248;
        abc_ic_menu_cut_mtrl_alpha = 2131165249;
        abc_ic_menu_paste_mtrl_am_alpha = 2131165251;
        abc_ic_menu_selectall_mtrl_alpha = 2131165252;
        abc_ic_menu_share_mtrl_alpha = 2131165253;
        abc_list_divider_mtrl_alpha = 2131165259;
        abc_menu_hardkey_panel_mtrl_mult = 2131165270;
        abc_popup_background_mtrl_mult = 2131165271;
        abc_ratingbar_indicator_material = 2131165272;
        abc_ratingbar_material = 2131165273;
        abc_ratingbar_small_material = 2131165274;
        abc_seekbar_thumb_material = 2131165280;
        abc_seekbar_tick_mark_material = 2131165281;
        abc_seekbar_track_material = 2131165282;
        abc_spinner_mtrl_am_alpha = 2131165283;
        abc_spinner_textfield_background_material = 2131165284;
        abc_star_black_48dp = 2131165285;
        abc_star_half_black_48dp = 2131165286;
        abc_switch_thumb_material = 2131165287;
        abc_switch_track_mtrl_alpha = 2131165288;
        abc_tab_indicator_material = 2131165289;
        abc_text_cursor_material = 2131165291;
        abc_text_select_handle_left_mtrl = 2131165292;
        abc_text_select_handle_middle_mtrl = 2131165293;
        abc_text_select_handle_right_mtrl = 2131165294;
        abc_textfield_activated_mtrl_alpha = 2131165295;
        abc_textfield_default_mtrl_alpha = 2131165296;
        abc_textfield_search_activated_mtrl_alpha = 2131165297;
        abc_textfield_search_default_mtrl_alpha = 2131165298;
        abc_textfield_search_material = 2131165299;
    }
}
