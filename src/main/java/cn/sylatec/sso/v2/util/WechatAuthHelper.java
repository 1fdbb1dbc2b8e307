/*
 * Wraps the WeChat open SDK, using the session's clientId as the app id, to check whether WeChat
 * login can be offered, register the app and send an authorization request. Each method creates
 * its own IWXAPI instance. The SDK expects registerApp before sendReq, so registerWechatApp should
 * run before requestWechatAuth.
 */
package cn.sylatec.sso.v2.util;

import android.content.Context;
import android.text.TextUtils;

import cn.sylatec.sso.v2.SsoSessionManager;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatAuthHelper {
  public static boolean isWechatAuthValid(Context context) {
    SsoSessionManager session = SsoSessionManager.getInstance(context);
    String wechatAppId = session.clientId;
    String wechatAppSecret = session.clientKey;

    // Both clientId and clientKey must be non-empty, although only clientId is passed to the SDK
    // here.
    if (TextUtils.isEmpty(wechatAppId) || TextUtils.isEmpty(wechatAppSecret)) {
      return false;
    }

    if (!isWechatInstalled(context, wechatAppId) || !isWechatVersionSupported(context, wechatAppId)) {
      return false;
    }

    return true;
  }

  public static boolean isWechatInstalled(Context context, String appId) {
    return WXAPIFactory.createWXAPI(context, appId, true).isWXAppInstalled();
  }

  public static void registerWechatApp(Context context) {
    String appId = SsoSessionManager.getInstance(context).clientId;

    WXAPIFactory.createWXAPI(context, appId, true).registerApp(appId);
  }

  // Minimum supported WeChat API level
  public static boolean isWechatVersionSupported(Context context, String appId) {
    return WXAPIFactory.createWXAPI(context, appId, true).getWXAppSupportAPI() >= 570425345;
  }

  public static void requestWechatAuth(Context context) {
    String appId = SsoSessionManager.getInstance(context).clientId;
    IWXAPI wechatApi = WXAPIFactory.createWXAPI(context, appId, true);
    SendAuth.Req request = new SendAuth.Req();

    // snsapi_userinfo requests the user-profile scope; the fixed state string is returned with the
    // response, where it can be checked against the request.
    request.scope = "snsapi_userinfo";
    request.state = "dxy_sso_wechat_auth_sdk";

    wechatApi.sendReq(request);
  }
}
