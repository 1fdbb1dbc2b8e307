/*
 * Gives each listed resource id a second name by copying it from the matching nested class of R
 * into a public static final int of the same name. Nothing here is computed: every field is a
 * one-to-one copy. A name that R lacks stops the module from compiling, and renaming a resource in
 * R means renaming every copy of it here too. Where both families list a name, the two fields hold
 * the same value and either can be used.
 */
package cn.sylatec.sso.v2;

/**
 * The module's resource ids under the names its screens use. Two families name the same R values:
 * the XxxResources classes and the lower-case classes named like R's own.
 */
public final class AppResources {
    /**
     * Animation ids with no lower-case counterpart, so these four are reached only through
     * AnimResources. Each enter name has an exit name beside it, with pop_ variants next to the
     * plain ones.
     */
    public static final class AnimResources {
        public static final int pop_slide_enter = R.anim.pop_slide_enter;
        public static final int pop_slide_exit = R.anim.pop_slide_exit;
        public static final int slide_enter = R.anim.slide_enter;
        public static final int slide_exit = R.anim.slide_exit;
    }

    /**
     * String ids, the largest group and the only class that copies any string id. Names are kept
     * exactly as in R, numeric and odd parts included, so a search for the R name finds the copy
     * here. When a string is added to or removed from R, the matching line here must follow, or
     * this class no longer compiles.
     */
    public static final class StringResources {
        public static final int sso_api_error_124 = R.string.sso_api_error_124;
        public static final int sso_dxy_phone_uplink_error_sms_app_not_found = R.string.sso_dxy_phone_uplink_error_sms_app_not_found;
        public static final int sso_dxy_phone_uplink_send_sms_receive_fail = R.string.sso_dxy_phone_uplink_send_sms_receive_fail;
        public static final int sso_dxy_phone_uplink_tips = R.string.sso_dxy_phone_uplink_tips;
        public static final int sso_dxy_phone_uplink_title_1 = R.string.sso_dxy_phone_uplink_title_1;
        public static final int sso_dxy_phone_uplink_title_2 = R.string.sso_dxy_phone_uplink_title_2;
        public static final int sso_msg_empty = R.string.sso_msg_empty;
        public static final int sso_msg_error_code = R.string.sso_msg_error_code;
        public static final int sso_msg_error_dxy_username_null = R.string.sso_msg_error_dxy_username_null;
        public static final int sso_msg_error_pwd = R.string.sso_msg_error_pwd;
        public static final int sso_msg_error_username = R.string.sso_msg_error_username;
        public static final int sso_msg_getting = R.string.sso_msg_getting;
        public static final int sso_msg_loading = R.string.sso_msg_loading;
        public static final int sso_msg_login = R.string.sso_msg_login;
        public static final int sso_msg_register_success = R.string.sso_msg_register_success;
        public static final int sso_msg_registering = R.string.sso_msg_registering;
        public static final int sso_msg_resetpwd = R.string.sso_msg_resetpwd;
        public static final int sso_msg_resetpwd_success = R.string.sso_msg_resetpwd_success;
        public static final int sso_msg_send_code_again = R.string.sso_msg_send_code_again;
        public static final int sso_oauth_bind_loading = R.string.sso_oauth_bind_loading;
        public static final int sso_oauth_bind_register = R.string.sso_oauth_bind_register;
        public static final int sso_oauth_bind_title = R.string.sso_oauth_bind_title;
        public static final int sso_phone_step_3_phone_tip = R.string.sso_phone_step_3_phone_tip;
        public static final int sso_register_phone = R.string.sso_register_phone;
        public static final int sso_register_title = R.string.sso_register_title;
        public static final int sso_retry_after_seconds = R.string.sso_retry_after_seconds;
        public static final int sso_retry_code = R.string.sso_retry_code;
        public static final int sso_tip_error_code = R.string.sso_tip_error_code;
        public static final int sso_tip_error_phone = R.string.sso_tip_error_phone;
        public static final int sso_tip_input_code = R.string.sso_tip_input_code;
        public static final int sso_tip_pwd = R.string.sso_tip_pwd;
        public static final int sso_tip_username = R.string.sso_tip_username;
        public static final int sso_title_complete_info = R.string.sso_title_complete_info;
        public static final int sso_title_register_phone = R.string.sso_title_register_phone;
        public static final int sso_title_reset_pwd = R.string.sso_title_reset_pwd;
        public static final int sso_title_verify_sms = R.string.sso_title_verify_sms;
        public static final int volley_error_network = R.string.volley_error_network;
    }

    /**
     * Two color ids. sso_textcolor_red is also copied in the lower-case color class, while
     * sso_textcolor_tip_light is copied only here.
     */
    public static final class ColorResources {
        public static final int sso_textcolor_red = R.color.sso_textcolor_red;
        public static final int sso_textcolor_tip_light = R.color.sso_textcolor_tip_light;
    }

    /**
     * Holds only sso_textcolor_red, the same R value as ColorResources.sso_textcolor_red. A color
     * added to one class cannot be reached through the other unless it is copied to both.
     */
    public static final class color {
        public static final int sso_textcolor_red = R.color.sso_textcolor_red;
    }

    /**
     * Drawable ids. eyes_close, eyes_open and sso_input_bg are repeated in the lower-case drawable
     * class with equal values; the other four exist only here.
     */
    public static final class DrawableResources {
        public static final int del_icon = R.drawable.del_icon;
        public static final int error_input_bg = R.drawable.error_input_bg;
        public static final int eyes_close = R.drawable.eyes_close;
        public static final int eyes_open = R.drawable.eyes_open;
        public static final int sso_input_bg = R.drawable.sso_input_bg;
        public static final int sso_login_pw = R.drawable.sso_login_pw;
        public static final int sso_login_user = R.drawable.sso_login_user;
    }

    /**
     * A subset of DrawableResources: all three fields read the same R entries as their namesakes
     * there, so either name gives the same drawable.
     */
    public static final class drawable {
        public static final int eyes_close = R.drawable.eyes_close;
        public static final int eyes_open = R.drawable.eyes_open;
        public static final int sso_input_bg = R.drawable.sso_input_bg;
    }

    /**
     * View ids copied only here; none of them is repeated in the lower-case id class, so code
     * using these names must keep going through IdResources. Names are grouped by prefixes such as
     * find_phone_, phone_step3_, register_phone and sso_dxy_.
     */
    public static final class IdResources {
        public static final int btn_download_aspirin = R.id.btn_download_aspirin;
        public static final int btn_drugs = R.id.btn_drugs;
        public static final int find_phone_get_code_error = R.id.find_phone_get_code_error;
        public static final int find_phone_invalid = R.id.find_phone_invalid;
        public static final int find_phone_next = R.id.find_phone_next;
        public static final int find_phone_retry = R.id.find_phone_retry;
        public static final int find_phone_tip = R.id.find_phone_tip;
        public static final int find_phone_verify_code = R.id.find_phone_verify_code;
        public static final int phone_step3_password = R.id.phone_step3_password;
        public static final int phone_step3_password_tips = R.id.phone_step3_password_tips;
        public static final int phone_step3_phone_tip = R.id.phone_step3_phone_tip;
        public static final int phone_step3_submit = R.id.phone_step3_submit;
        public static final int phone_step3_username = R.id.phone_step3_username;
        public static final int phone_step3_username_tips = R.id.phone_step3_username_tips;
        public static final int register_phone = R.id.register_phone;
        public static final int register_phone_get_code = R.id.register_phone_get_code;
        public static final int register_phone_invalid = R.id.register_phone_invalid;
        public static final int sso_dxy_login = R.id.sso_dxy_login;
        public static final int sso_dxy_login_close = R.id.sso_dxy_login_close;
        public static final int sso_dxy_login_error_password_tip = R.id.sso_dxy_login_error_password_tip;
        public static final int sso_dxy_login_error_username_tip = R.id.sso_dxy_login_error_username_tip;
        public static final int sso_dxy_password = R.id.sso_dxy_password;
        public static final int sso_dxy_username = R.id.sso_dxy_username;
        public static final int sso_register_bind_title = R.id.sso_register_bind_title;
        public static final int sso_register_frame = R.id.sso_register_frame;
        public static final int sso_register_phone_login = R.id.sso_register_phone_login;
    }

    /**
     * The two id classes split the ids between them instead of overlapping, so a lookup must use
     * the class that holds the name. For example, the phone_step2_ names live here while the
     * phone_step3_ names live in IdResources.
     */
    public static final class id {
        public static final int load_msg = R.id.load_msg;
        public static final int phone_step2_get_code_error = R.id.phone_step2_get_code_error;
        public static final int phone_step2_invalid = R.id.phone_step2_invalid;
        public static final int phone_step2_next = R.id.phone_step2_next;
        public static final int phone_step2_tip = R.id.phone_step2_tip;
        public static final int phone_step2_verify_code = R.id.phone_step2_verify_code;
        public static final int phone_step_retry = R.id.phone_step_retry;
        public static final int sso_reset_password = R.id.sso_reset_password;
        public static final int sso_reset_password_btn = R.id.sso_reset_password_btn;
        public static final int sso_reset_password_tip = R.id.sso_reset_password_tip;
        public static final int sso_uplink_notify_send_sms = R.id.sso_uplink_notify_send_sms;
        public static final int sso_uplink_notify_tips = R.id.sso_uplink_notify_tips;
        public static final int tv = R.id.tv;
    }

    /**
     * Layout ids held only here; they share no name with the lower-case layout class.
     */
    public static final class LayoutResources {
        public static final int dialog_download_aspirin = R.layout.dialog_download_aspirin;
        public static final int sso_dxy_login = R.layout.sso_dxy_login;
        public static final int sso_register = R.layout.sso_register;
        public static final int sso_register_phone_step1 = R.layout.sso_register_phone_step1;
        public static final int sso_register_phone_step3 = R.layout.sso_register_phone_step3;
        public static final int sso_verify_sms_code = R.layout.sso_verify_sms_code;
    }

    /**
     * The remaining layout ids. sso_register_phone_step2 sits here while steps 1 and 3 are in
     * LayoutResources, so the three step layouts are reached through two different classes.
     */
    public static final class layout {
        public static final int sso_autocomplete_item = R.layout.sso_autocomplete_item;
        public static final int sso_loading_layout = R.layout.sso_loading_layout;
        public static final int sso_register_phone_step2 = R.layout.sso_register_phone_step2;
        public static final int sso_reset_password = R.layout.sso_reset_password;
        public static final int sso_uplink_notify = R.layout.sso_uplink_notify;
    }
}
