/*
 * Holds the SDK's resource ids as static int fields in nested classes named after resource types.
 * At run time, fill looks up each field's name with that type in the app's package. init runs fill
 * only once, using double-checked locking on a volatile flag. Code that reads a field before init
 * has run sees 0, so init must complete before any view, string or style is resolved through these
 * fields.
 */
package com.solsavio.sdk.base;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * SDK 资源 id（运行时按名字查找）。
 * 字段名即资源名，init 时按 getIdentifier(字段名, 内部类名, 包名) 填入，init 之前都是 0。
 */
public class GrR {

    /**
     * Volatile, so the unlocked check in init sees a write made by another thread.
     */
    private static volatile boolean inited = false;

    /**
     * Each nested class's simple name is passed to getIdentifier as the resource type, so it must
     * be spelled exactly like the type, here "anim".
     */
    public static final class anim {
        public static int gr_login_anim;
    }

    /**
     * Resolved with type "color"; a field whose resource doesn't exist ends up 0.
     */
    public static final class color {
        public static int gr_black;
        public static int gr_white;
    }

    /**
     * Resolved with type "drawable" in the app's own package.
     */
    public static final class drawable {
        public static int gr_bbs_logo;
        public static int gr_btn_code_nom;
        public static int gr_btn_code_press;
        public static int gr_demo_u16_original;
        public static int gr_register_auto_selector;
        public static int solsavio_toolbar_redpacket;
    }

    /**
     * Field names are matched exactly, so mixed-case names such as gr_keFu or
     * gr_bindingphone_phone_Btn must match the resource names letter for letter; any mismatch
     * leaves 0.
     */
    public static final class id {
        public static int gr_account_forgetpwd_log_dialog;
        public static int gr_account_is_select;
        public static int gr_account_layout;
        public static int gr_account_login_account;
        public static int gr_account_login_fastreg;
        public static int gr_account_login_log;
        public static int gr_account_login_more;
        public static int gr_account_login_password;
        public static int gr_account_login_reg;
        public static int gr_account_login_reg_phone;
        public static int gr_account_reg_phone;
        public static int gr_account_register_account_dialog;
        public static int gr_account_register_log_dialog;
        public static int gr_account_register_password_dialog;
        public static int gr_agreement_register_cancel;
        public static int gr_agreement_register_confirm;
        public static int gr_agreement_register_layout;
        public static int gr_bindingphone_code_btn;
        public static int gr_bindingphone_code_edit;
        public static int gr_bindingphone_gift_icon;
        public static int gr_bindingphone_gift_tips;
        public static int gr_bindingphone_phone_Btn;
        public static int gr_bindingphone_phone_edit;
        public static int gr_cbox_register_agreement;
        public static int gr_cbox_showpwd;
        public static int gr_changepwd_confirm_btn;
        public static int gr_changepwd_confirm_pwd;
        public static int gr_changepwd_new_pwd;
        public static int gr_changepwd_old_pwd;
        public static int gr_code_forgetpwd_dialog;
        public static int gr_code_register_dialog;
        public static int gr_current_account;
        public static int gr_dialog_title_bar;
        public static int gr_dialog_title_bar_button_left;
        public static int gr_dialog_title_bar_button_right;
        public static int gr_error_desc;
        public static int gr_exit_cencal;
        public static int gr_exit_sure;
        public static int gr_fcm_confirm_btn;
        public static int gr_fcm_limt_confirm_btn;
        public static int gr_float_menu_gift;
        public static int gr_float_menu_homepage;
        public static int gr_float_menu_kf;
        public static int gr_float_menu_msg;
        public static int gr_forget_password_layout;
        public static int gr_forgetpwd_account_dialog;
        public static int gr_forgetpwd_phone_dialog;
        public static int gr_game_error_layout;
        public static int gr_getcode_forgetpwd_dialog;
        public static int gr_getcode_register_dialog;
        public static int gr_getgiftcode_copy;
        public static int gr_giftcode;
        public static int gr_giftname_detail;
        public static int gr_history_account;
        public static int gr_idCard;
        public static int gr_keFu;
        public static int gr_kefu_online_layout_dialog;
        public static int gr_kefu_phone_layout_dialog;
        public static int gr_kefu_phone_tv_dialog;
        public static int gr_kefu_qqonline_layout_dialog;
        public static int gr_kefu_sdkversion;
        public static int gr_listview_fragment_gift;
        public static int gr_listview_fragment_msg;
        public static int gr_ll_getgiftdata;
        public static int gr_ll_login_progress;
        public static int gr_login_del_account;
        public static int gr_login_del_password;
        public static int gr_login_forget_password;
        public static int gr_login_progress;
        public static int gr_login_remote;
        public static int gr_logout_account;
        public static int gr_msg_detail;
        public static int gr_online_service_forgetpwd;
        public static int gr_pay_gamename_solsavio;
        public static int gr_pay_intercept_msg;
        public static int gr_pay_intercept_okButtom;
        public static int gr_pay_paymoney_solsavio;
        public static int gr_pay_rolename_solsavio;
        public static int gr_pay_sdkversion;
        public static int gr_pay_solsavio_kf_phone;
        public static int gr_pay_solsavio_layout_alipay;
        public static int gr_pay_solsavio_layout_alipay_discount;
        public static int gr_pay_solsavio_layout_wechat;
        public static int gr_pay_solsavio_layout_wechat_discount;
        public static int gr_permission_cancel;
        public static int gr_permission_ok;
        public static int gr_personal_center_changebindphone_layout;
        public static int gr_personal_center_changebindphone_status;
        public static int gr_personal_center_changepwd_layout;
        public static int gr_personal_center_fcm_layout;
        public static int gr_personal_center_fcm_status;
        public static int gr_personcenter_fragment;
        public static int gr_progress_tip;
        public static int gr_rbtn_gift_allgift;
        public static int gr_rbtn_gift_alreadygift;
        public static int gr_realname_edit;
        public static int gr_realname_repeat;
        public static int gr_reg_layout;
        public static int gr_register_del_account_dialog;
        public static int gr_register_del_password_dialog;
        public static int gr_register_phone_dialog;
        public static int gr_register_pwd_dialog;
        public static int gr_relat_getgift_getting;
        public static int gr_relat_gifttitle;
        public static int gr_setpwd_account_dialog;
        public static int gr_setpwd_del_account_dialog;
        public static int gr_setpwd_del_password_dialog;
        public static int gr_setpwd_log_dialog;
        public static int gr_setpwd_password_dialog;
        public static int gr_time;
        public static int gr_tip_dialogfragment_cancel_btn;
        public static int gr_tip_dialogfragment_confirm_btn;
        public static int gr_tip_dialogfragment_msg;
        public static int gr_title;
        public static int gr_title_bar_button_left_iv;
        public static int gr_title_bar_button_left_tv;
        public static int gr_title_bar_title;
        public static int gr_tv_login_agreement;
        public static int gr_tv_register_agreement;
        public static int gr_version_update;
        public static int gr_web_load_progress;
        public static int gr_web_recharge;
        public static int gr_web_recharge_close;
        public static int gr_web_recharge_layout;
        public static int gr_webview_register_agreement;
        public static int solsavio_error_desc;
        public static int solsavio_float_menu_red_packet;
        public static int solsavio_game_error_layout;
        public static int solsavio_solsavio_dialog_title_bar_button_close;
        public static int solsavio_solsavio_dialog_title_bar_titletext;
        public static int solsavio_web_load_progress;
        public static int solsavio_webview_online_service;
    }

    /**
     * Names shared with the id class, such as gr_msg_detail or gr_version_update, are looked up
     * separately per type and can get different values.
     */
    public static final class layout {
        public static int gr_bindingphone;
        public static int gr_changepwd;
        public static int gr_exit_fragment;
        public static int gr_fcm;
        public static int gr_fcm_limt_tips;
        public static int gr_float_menu;
        public static int gr_forgetpwd;
        public static int gr_getgiftcode_pop;
        public static int gr_gift;
        public static int gr_homepage;
        public static int gr_kefu;
        public static int gr_login;
        public static int gr_login_history_popup;
        public static int gr_msg;
        public static int gr_msg_detail;
        public static int gr_pay_frame_solsavio;
        public static int gr_pay_intercept;
        public static int gr_permission_dialog;
        public static int gr_personcenter_gift_fragment;
        public static int gr_personcenter_msg_fragment;
        public static int gr_phone_register;
        public static int gr_red_packet;
        public static int gr_register;
        public static int gr_register_agreement;
        public static int gr_setpwd;
        public static int gr_tip_dialogfragment;
        public static int gr_version_update;
        public static int gr_web_recharge;
    }

    /**
     * Resolved with type "raw".
     */
    public static final class raw {
        public static int main_theme;
    }

    /**
     * Resolved with type "string"; a 0 here would fail only when the string is used.
     */
    public static final class string {
        public static int gr_cancel;
        public static int gr_changepwd_title;
        public static int gr_error_input;
        public static int gr_error_parameters;
        public static int gr_fcm_title;
        public static int gr_grAcount_check;
        public static int gr_important_update;
        public static int gr_input_form_error;
        public static int gr_is_logining;
        public static int gr_is_registering;
        public static int gr_network_error;
        public static int gr_password_null;
        public static int gr_personal_center_bindphone;
        public static int gr_progress_wait;
        public static int gr_register_success;
        public static int gr_update_now;
        public static int gr_update_tip;
        public static int gr_version_download_progress;
        public static int gr_version_download_progress_2;
        public static int gr_version_update_loaded;
        public static int gr_version_update_loading;
    }

    /**
     * Resolved with type "style", using the field names exactly as written.
     */
    public static final class style {
        public static int gr_dialogWindowAnim;
        public static int gr_LoginDialog;
        public static int gr_LoginDialog_red;
        public static int gr_PayDialog_vivo;
    }

    /**
     * 按名字查找并填入所有资源 id，只执行一次（可在任意线程调用）
     */
    public static void init(Context context) {
        // A fast path without a lock. A null context returns without setting the flag, so a later
        // call with a real context still fills the ids.
        if (inited || context == null) {
            return;
        }
        // Taking the class lock lets only one thread run fill.
        synchronized (GrR.class) {
            // A second check, so a thread that passed the first check while another was filling
            // doesn't fill again.
            if (!inited) {
                fill(GrR.class, context);
                // Set only after fill returns, so a thread that sees true through the volatile
                // read in init also sees the filled ids.
                inited = true;
            }
        }
    }

    /**
     * Sets each static int field of the holder's nested classes to the id of the resource of
     * that name, the nested class's name being the resource type.
     */
    public static void fill(Class<?> holder, Context context) {
        // Looks up ids in the context's own resources and package, so the SDK's resources must be
        // merged into the app.
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        // getDeclaredClasses returns only member classes declared directly in the holder; fields
        // on the holder itself, such as inited, are never visited.
        for (Class<?> type : holder.getDeclaredClasses()) {
            String typeName = type.getSimpleName();
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Skips fields that are not static, are final, or are not int; setInt on a static
                // final field would throw.
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.getType() != int.class) {
                    continue;
                }
                try {
                    // A null target because the fields are static. getIdentifier returns 0 when no
                    // match exists, so a missing resource resets the field to 0.
                    field.setInt(null, resources.getIdentifier(field.getName(), typeName, packageName));
                } catch (IllegalAccessException e) {
                    // A failure is only logged, and the loop goes on with the remaining fields.
                    e.printStackTrace();
                }
            }
        }
    }
}
