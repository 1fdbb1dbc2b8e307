/*
 * Copies each outgoing request with three headers describing the app and the device, then passes
 * the copy down the chain. header() replaces any earlier value under the same name, so a header
 * the caller set is overwritten rather than doubled.
 */
package cn.sylatec.sso.v2.api.interceptor;

import android.content.Context;

import cn.sylatec.library.appinfo.AppInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the app's identity (app code, version and device model) to each request as headers.
 */
public final class AppInfoInterceptor implements Interceptor {
  private Context context;

  public AppInfoInterceptor(Context context) {
    this.context = context;
  }

  @Override public Response intercept(Chain chain) throws IOException {
    return chain.proceed(chain.request().newBuilder()
        .header("app-code", String.valueOf(AppInfo.getAppCode(context)))
        .header("app-version", AppInfo.getVersionName(context))
        .header("device-model", AppInfo.getDeviceModel())
        .build());
  }
}
