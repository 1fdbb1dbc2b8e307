/*
 * Reads the captcha_api_pre_need header on every response and stores its boolean value on the
 * shared session, so later code can tell whether a captcha is needed.
 */
package cn.sylatec.sso.v2.api.interceptor;

import android.content.Context;

import java.io.IOException;

import cn.sylatec.sso.v2.SsoSessionManager;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class CaptchaHeaderInterceptor implements Interceptor {
  private Context context;

  public CaptchaHeaderInterceptor(Context context) {
    this.context = context;
  }

  @Override public Response intercept(Chain chain) throws IOException {
    Response response = chain.proceed(chain.request());
    String captchaApiPreNeed = response.header("captcha_api_pre_need");

    // A missing header leaves the flag as it was; any value other than "true" (case-insensitive)
    // sets it false.
    if (captchaApiPreNeed != null) {
      SsoSessionManager.getInstance(context).setCaptchaRequired(Boolean.parseBoolean(captchaApiPreNeed));
    }

    return response;
  }
}
