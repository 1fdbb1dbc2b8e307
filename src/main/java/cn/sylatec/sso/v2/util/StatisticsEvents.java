/*
 * Holds event and page identifiers for analytics and sends each event as a broadcast limited to
 * the app's own package, with the event id and page name as extras, for receivers registered for
 * that action in the same app.
 */
package cn.sylatec.sso.v2.util;

import android.content.Context;
import android.content.Intent;

public class StatisticsEvents {
  /**
   * Event ids start with app_e_ and page ids with app_p_; the broadcast carries the string values,
   * not the field names.
   */
  public static String CLICK_REGISTERED = "app_e_click_registered";

  public static String CLICK_LOGIN_CANCEL = "app_e_click_login_cancel";
  public static String CLICK_WECHAT_LOGIN = "app_e_click_wechat_login";
  public static String CLICK_LOGIN = "app_e_click_login_click";
  public static String CLICK_LOGIN_SUCCESS = "app_e_click_login_succuss";
  public static String CLICK_LOGIN_FAIL = "app_e_click_login_fail";
  public static String CLICK_FORGOT_PASSWORD = "app_e_click_forgot_password";

  public static String CLICK_MOBILE_SUBMIT = "app_e_click_mobile_submit";
  public static String CLICK_MOBILE_CODE = "app_e_click_mobile_code";
  public static String CLICK_MOBILE_NO_CODE = "app_e_click_mobile_no_code";

  public static String CLICK_EMAIL_SUBMIT = "app_e_click_email_submit";

  public static String CLICK_VERIFICATION_CODE_SHOW = "app_e_click_verificationcode_show";
  public static String CLICK_VERIFICATION_CODE_FAIL = "app_e_click_verificationcode_fail";
  public static String CLICK_VERIFICATION_CODE_CHANGE = "app_e_click_verificationcode_change";

  public static String CLICK_REGISTER_DIALOG_CONTINUE = "app_e_click_register_dialog_continue";
  public static String CLICK_REGISTER_DIALOG_DOWNLOAD = "app_e_click_register_dialog_download";

  public static String PAGE_USER_LOGIN = "app_p_user_login";
  public static String PAGE_MOBILE_REGISTERED = "app_p_mobile_registered";

  public static void sendStatistics(Context context, String eventId, String page) {
    // A null context sends nothing and reports no error.
    if (context != null) {
      Intent intent = new Intent("cn.sylatec.intent.action.DXY_STATICS_ACTION");
      intent.putExtra("dxy_statics_event_id", eventId);
      intent.putExtra("dxy_statics_page_name", page);
      // setPackage limits delivery to components inside this same application package.
      intent.setPackage(context.getPackageName());
      context.sendBroadcast(intent);
    }
  }
}
