/*
 * Signs every request as it passes through the chain and appends the signed parameters to its URL
 * query before sending it on.
 */
package cn.sylatec.sso.v2.api.interceptor;

import android.content.Context;

import cn.sylatec.sso.v2.api.RequestSigner;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Attaches RequestSigner's signed parameters (cv, appId, sign, timestamp, nonce and, when a captcha
 * is given, vcode) to the request's query. vcode is already URL-encoded by RequestSigner, so every
 * value is added as encoded.
 */
public final class ParamSignInterceptor implements Interceptor {
  private Context context;
  private Map<String, String> paramsToBeSigned;
  private String captcha;

  public ParamSignInterceptor(Context context, Map<String, String> paramsToBeSigned, String captcha) {
    this.context = context;
    this.paramsToBeSigned = paramsToBeSigned;
    this.captcha = captcha;
  }

  @Override public Response intercept(Chain chain) throws IOException {
    // A new RequestSigner runs on every call, so each request and each retry through this chain is
    // signed as it is sent, always with the captcha given at construction.
    Map<String, String> signedParams = new RequestSigner(context, paramsToBeSigned).buildParams(captcha);
    HttpUrl.Builder url = chain.request().url().newBuilder();
    for (Map.Entry<String, String> param : signedParams.entrySet()) {
      // addEncodedQueryParameter appends, so a name already in the query is not replaced but gets
      // a second value.
      url.addEncodedQueryParameter(param.getKey(), param.getValue());
    }
    return chain.proceed(chain.request().newBuilder().url(url.build()).build());
  }
}
