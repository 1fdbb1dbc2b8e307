package cn.sylatec.sso.v2.util;

import android.content.Context;
import android.text.TextUtils;

import cn.sylatec.sso.v2.SsoSessionManager;

import com.a.b.b.f.a_2;
import com.a.b.b.f.c;

public class WechatAuthHelper {
  /**
   * Needs both clientId and clientKey set, then WeChat installed and new enough.
   */
  public static boolean isWechatAuthValid(Context context) {
    SsoSessionManager session = SsoSessionManager.getInstance(context);
    String wechatAppId = session.clientId;
    String wechatAppSecret = session.clientKey;

    if (TextUtils.isEmpty(wechatAppId) || TextUtils.isEmpty(wechatAppSecret)) {
      return false;
    }

    // Installation is checked before version.
    if (!isWechatInstalled(context, wechatAppId) || !isWechatVersionSupported(context, wechatAppId)) {
      return false;
    }

    return true;
  }

  public static boolean isWechatInstalled(Context context, String appId) {
    return c.a(context, appId, true).a();
  }

  public static void clearWechatAuth(Context context) {
    String appId = SsoSessionManager.getInstance(context).clientId;

    c.a(context, appId, true).a(appId);
  }

  // Minimum supported WeChat API level
  public static boolean isWechatVersionSupported(Context context, String appId) {
    // The reported value is compared against this fixed threshold.
    return c.a(context, appId, true).b() >= 570425345;
  }

  /**
   * Sends the request without checking isWechatAuthValid, so callers should check it first.
   */
  public static void requestWechatAuth(Context context) {
    String appId = SsoSessionManager.getInstance(context).clientId;
    a_2 wechatApi = c.a(context, appId, true);
    com.a.b.b.e.a_2.a_3 request = new com.a.b.b.e.a_2.a_3();

    request.c = "snsapi_userinfo";
    request.d = "dxy_sso_wechat_auth_sdk";

    wechatApi.a(request);
  }
}
